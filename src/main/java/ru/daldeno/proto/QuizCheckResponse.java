/*
 * Carries only a required status in an immutable reply built by the nested Builder, which refuses
 * to build until status is set.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuizCheckResponse extends Message {

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  private QuizCheckResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuizCheckResponse)) return false;
    QuizCheckResponse o = (QuizCheckResponse) other;
    return equals(status, o.status);
  }

  @Override
  public int hashCode() {
    // With a single field, the hash is just the status's own hash. It is cached unless it comes
    // out as 0, in which case it is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuizCheckResponse> {

    public Status status;

    public Builder() {
    }

    /**
     * Starting from an existing reply copies its status reference. Passing null gives an empty
     * builder that build rejects until status is set.
     */
    public Builder(QuizCheckResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    @Override
    public QuizCheckResponse build() {
      checkRequiredFields();
      return new QuizCheckResponse(this);
    }
  }
}
