/*
 * Immutable Wire message that answers a subscription request with a required Status and,
 * optionally, the resulting Subscription. Values flow from the Builder through build(), which
 * enforces that status is set, into the private constructor's final fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Subscription;

public final class SubscriptionResponse extends Message {

  @ProtoField(label = Label.REQUIRED, tag = 1)
  public final Status status;

  /**
   * Optional: this may be null even in a built response, so readers must check it before use.
   */
  @ProtoField(tag = 2)
  public final Subscription subscription;

  private SubscriptionResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.subscription = builder.subscription;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SubscriptionResponse)) return false;
    SubscriptionResponse o = (SubscriptionResponse) other;
    return equals(status, o.status)
        && equals(subscription, o.subscription);
  }

  @Override
  public int hashCode() {
    // Reads the cached value first; only a cache of 0 triggers the fold below, which stores its
    // result so later calls return it directly.
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (subscription != null ? subscription.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SubscriptionResponse> {

    public Status status;

    public Subscription subscription;

    public Builder() {
    }

    public Builder(SubscriptionResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.subscription = message.subscription;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder subscription(Subscription subscription) {
      this.subscription = subscription;
      return this;
    }

    @Override
    public SubscriptionResponse build() {
      // Throws through checkRequiredFields when status is null; subscription is not checked.
      checkRequiredFields();
      return new SubscriptionResponse(this);
    }
  }
}
