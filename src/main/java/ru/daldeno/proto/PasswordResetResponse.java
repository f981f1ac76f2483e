/*
 * Response message whose only field is a required Status; the Builder's build refuses to produce
 * one without it, and equality and hashing use status alone.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class PasswordResetResponse extends Message {

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  private PasswordResetResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PasswordResetResponse)) return false;
    // The class is final, so only PasswordResetResponse objects pass the instanceof test and can
    // match.
    PasswordResetResponse o = (PasswordResetResponse) other;
    return equals(status, o.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Cached after the first nonzero result; a status hash of exactly 0 would be recomputed on
      // each call.
      result = status != null ? status.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PasswordResetResponse> {

    public Status status;

    public Builder() {
    }

    public Builder(PasswordResetResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    @Override
    public PasswordResetResponse build() {
      checkRequiredFields();
      return new PasswordResetResponse(this);
    }
  }
}
