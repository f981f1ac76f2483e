/*
 * Request message with one optional email string; build performs no required check, so email may
 * be null, and equals and hashCode follow that single field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class PasswordResetRequest extends Message {

  public static final String DEFAULT_EMAIL = "";

  @ProtoField(tag = 1, type = STRING)
  public final String email;

  private PasswordResetRequest(Builder builder) {
    super(builder);
    this.email = builder.email;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PasswordResetRequest)) return false;
    PasswordResetRequest o = (PasswordResetRequest) other;
    // Null-safe comparison through the inherited helper, so two requests that both have email
    // unset are equal.
    return equals(email, o.email);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null email hashes to 0, which is left as the not-computed marker and recomputed on each
      // call.
      result = email != null ? email.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PasswordResetRequest> {

    public String email;

    public Builder() {
    }

    public Builder(PasswordResetRequest message) {
      super(message);
      if (message == null) return;
      this.email = message.email;
    }

    public Builder email(String email) {
      this.email = email;
      return this;
    }

    @Override
    public PasswordResetRequest build() {
      return new PasswordResetRequest(this);
    }
  }
}
