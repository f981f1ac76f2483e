/*
 * Holds a single optional boolean flag, check_price, in an immutable request made through the
 * nested Builder. With no required fields, build constructs the message directly.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;

public final class QuizBuyRequest extends Message {

  /**
   * This is only a named default for readers. Leaving check_price unset yields null in the
   * message, not false.
   */
  public static final Boolean DEFAULT_CHECK_PRICE = false;

  @ProtoField(tag = 1, type = BOOL)
  public final Boolean check_price;

  private QuizBuyRequest(Builder builder) {
    super(builder);
    this.check_price = builder.check_price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuizBuyRequest)) return false;
    QuizBuyRequest o = (QuizBuyRequest) other;
    return equals(check_price, o.check_price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Boolean.hashCode is 1231 for true and 1237 for false, so only an unset flag leaves the cache
    // at 0 and forces a recompute on later calls.
    if (result == 0) {
      result = check_price != null ? check_price.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuizBuyRequest> {

    public Boolean check_price;

    public Builder() {
    }

    public Builder(QuizBuyRequest message) {
      super(message);
      if (message == null) return;
      this.check_price = message.check_price;
    }

    public Builder check_price(Boolean check_price) {
      this.check_price = check_price;
      return this;
    }

    @Override
    public QuizBuyRequest build() {
      return new QuizBuyRequest(this);
    }
  }
}
