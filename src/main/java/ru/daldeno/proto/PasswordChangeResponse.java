/*
 * Response message holding only a required Status; build rejects a builder whose status is unset,
 * and equals and hashCode depend on that single field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class PasswordChangeResponse extends Message {

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  private PasswordChangeResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PasswordChangeResponse)) return false;
    PasswordChangeResponse o = (PasswordChangeResponse) other;
    return equals(status, o.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash is simply status's hash, cached in the inherited field; it is recomputed only
      // while that value is 0.
      result = status != null ? status.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PasswordChangeResponse> {

    public Status status;

    public Builder() {
    }

    public Builder(PasswordChangeResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    @Override
    public PasswordChangeResponse build() {
      // Throws from checkRequiredFields rather than returning a message with a null status.
      checkRequiredFields();
      return new PasswordChangeResponse(this);
    }
  }
}
