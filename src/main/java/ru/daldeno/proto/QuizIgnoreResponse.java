/*
 * Holds only a required status in an immutable reply built by the nested Builder, whose build
 * rejects an unset status.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuizIgnoreResponse extends Message {

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  /**
   * Reached only from Builder.build, so every instance made here has first passed the
   * required-field check.
   */
  private QuizIgnoreResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuizIgnoreResponse)) return false;
    QuizIgnoreResponse o = (QuizIgnoreResponse) other;
    return equals(status, o.status);
  }

  @Override
  public int hashCode() {
    // Reuses the cached value when it is non-zero. Otherwise the status hash is stored, and a hash
    // of exactly 0 is simply recomputed next time.
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuizIgnoreResponse> {

    public Status status;

    public Builder() {
    }

    public Builder(QuizIgnoreResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    @Override
    public QuizIgnoreResponse build() {
      checkRequiredFields();
      return new QuizIgnoreResponse(this);
    }
  }
}
