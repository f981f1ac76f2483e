/*
 * Holds one required status in an immutable reply built by the nested Builder. build checks that
 * status is present before the private constructor copies it.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class RegisterForPushResponse extends Message {

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  private RegisterForPushResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RegisterForPushResponse)) return false;
    RegisterForPushResponse o = (RegisterForPushResponse) other;
    return equals(status, o.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash is just the status hash, cached in the inherited field after the first non-zero
      // result.
      result = status != null ? status.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  /**
   * The builder's fields are public and mutable, so one builder can be reused. Calling build again
   * after changing status yields a second reply and leaves the first unchanged.
   */
  public static final class Builder extends com.squareup.wire.Message.Builder<RegisterForPushResponse> {

    public Status status;

    public Builder() {
    }

    public Builder(RegisterForPushResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    @Override
    public RegisterForPushResponse build() {
      checkRequiredFields();
      return new RegisterForPushResponse(this);
    }
  }
}
