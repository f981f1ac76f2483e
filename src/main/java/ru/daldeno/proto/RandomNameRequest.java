/*
 * Represents a request with no fields, made through an empty Builder.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;

public final class RandomNameRequest extends Message {

  private RandomNameRequest(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RandomNameRequest)) return false;
    return true;
  }

  /**
   * A constant 0 keeps hashing consistent with equals, which treats every instance as equal.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<RandomNameRequest> {

    public Builder() {
    }

    public Builder(RandomNameRequest message) {
      super(message);
    }

    @Override
    public RandomNameRequest build() {
      return new RandomNameRequest(this);
    }
  }
}
