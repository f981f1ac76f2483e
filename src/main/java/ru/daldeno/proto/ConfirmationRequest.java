/*
 * Request that submits a Confirmation subject (tag 1) and, optionally, a new password (tag 2).
 * Neither field is REQUIRED, so build() constructs the message directly without any check, and a
 * request with both fields null can be built. Equality and hashing cover both fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Confirmation;

import static com.squareup.wire.Message.Datatype.STRING;

public final class ConfirmationRequest extends Message {

  /**
   * Fallback for readers of an absent password. An unset password stays null in the message and is
   * not equal to this value.
   */
  public static final String DEFAULT_PASSWORD = "";
  /**
   * subject for confirmation
   */
  @ProtoField(tag = 1)
  public final Confirmation confirmation;
  /**
   * set new password after confirmation
   */
  @ProtoField(tag = 2, type = STRING)
  public final String password;

  private ConfirmationRequest(Builder builder) {
    super(builder);
    this.confirmation = builder.confirmation;
    this.password = builder.password;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ConfirmationRequest)) return false;
    ConfirmationRequest o = (ConfirmationRequest) other;
    return equals(confirmation, o.confirmation)
        && equals(password, o.password);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = confirmation != null ? confirmation.hashCode() : 0;
      // With both fields null the result is 0, which also marks the cache as unset, so that case
      // is recomputed on each call.
      result = result * 37 + (password != null ? password.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ConfirmationRequest> {

    public Confirmation confirmation;
    public String password;

    public Builder() {
    }

    public Builder(ConfirmationRequest message) {
      super(message);
      if (message == null) return;
      this.confirmation = message.confirmation;
      this.password = message.password;
    }

    /**
     * subject for confirmation
     */
    public Builder confirmation(Confirmation confirmation) {
      this.confirmation = confirmation;
      return this;
    }

    /**
     * set new password after confirmation
     */
    public Builder password(String password) {
      // Stores the string reference as given, with no check on its length or content.
      this.password = password;
      return this;
    }

    @Override
    public ConfirmationRequest build() {
      // No field is REQUIRED, so there is no checkRequiredFields call.
      return new ConfirmationRequest(this);
    }
  }
}
