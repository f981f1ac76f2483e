/*
 * Represents a request with no fields, created through an empty Builder.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;

public final class QuizResultsRequest extends Message {

  private QuizResultsRequest(Builder builder) {
    super(builder);
  }

  /**
   * Any two instances are equal, since there is no field to compare. This matches the constant
   * hash of 0 below.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuizResultsRequest)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuizResultsRequest> {

    public Builder() {
    }

    public Builder(QuizResultsRequest message) {
      super(message);
    }

    @Override
    public QuizResultsRequest build() {
      return new QuizResultsRequest(this);
    }
  }
}
