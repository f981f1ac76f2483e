/*
 * Reply to a confirmation request that holds only a required status header (tag 1). build()
 * refuses a null status. Equality and hashing reduce to comparing and hashing that status.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class ConfirmationResponse extends Message {

  /**
   * Response header.
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;

  private ConfirmationResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ConfirmationResponse)) return false;
    ConfirmationResponse o = (ConfirmationResponse) other;
    return equals(status, o.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With a single field, the cached hash is the status hash itself, or 0 when status is null.
      result = status != null ? status.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ConfirmationResponse> {

    public Status status;

    public Builder() {
    }

    public Builder(ConfirmationResponse message) {
      super(message);
      if (message == null) return;
      // A null message leaves status unset, so build() would then throw.
      this.status = message.status;
    }

    /**
     * Response header.
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    @Override
    public ConfirmationResponse build() {
      // Throws until status(...) has been given a non-null value.
      checkRequiredFields();
      return new ConfirmationResponse(this);
    }
  }
}
