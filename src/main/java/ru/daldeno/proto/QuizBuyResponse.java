/*
 * Pairs a required status with an optional double price in an immutable reply produced by the
 * nested Builder. build runs the required-field check, so a missing status stops construction,
 * while price may remain null.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuizBuyResponse extends Message {

  /**
   * The constructor does not substitute this value. An unset price stays null, and callers wanting
   * zero must apply this constant themselves.
   */
  public static final Double DEFAULT_PRICE = 0D;

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  @ProtoField(tag = 2, type = DOUBLE)
  public final Double price;

  private QuizBuyResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.price = builder.price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuizBuyResponse)) return false;
    QuizBuyResponse o = (QuizBuyResponse) other;
    // Comparison goes through the inherited null-safe equals helper, so two null prices match.
    // Otherwise Double.equals decides, which treats 0.0 and -0.0 as different.
    return equals(status, o.status)
        && equals(price, o.price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (price != null ? price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuizBuyResponse> {

    public Status status;

    public Double price;

    public Builder() {
    }

    public Builder(QuizBuyResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.price = message.price;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder price(Double price) {
      this.price = price;
      return this;
    }

    @Override
    public QuizBuyResponse build() {
      checkRequiredFields();
      return new QuizBuyResponse(this);
    }
  }
}
