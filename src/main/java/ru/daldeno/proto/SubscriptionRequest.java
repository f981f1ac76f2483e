/*
 * Immutable Wire message that asks for an operation on a Subscription. It holds an optional
 * Command, the required Subscription itself and optional SubscriptionFetch parameters. The Builder
 * gathers the three fields, build() checks that subscription is set, and the private constructor
 * copies them into final fields. equals and hashCode then cover all three in declaration order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.Subscription;
import ru.daldeno.proto.entities.SubscriptionFetch;

public final class SubscriptionRequest extends Message {

  /**
   * The constructor does not apply this default: when command is unset the field stays null, and
   * readers must substitute COMMAND_RETRIEVE themselves.
   */
  public static final Command DEFAULT_COMMAND = Command.COMMAND_RETRIEVE;

  @ProtoField(tag = 1, type = Datatype.ENUM)
  public final Command command;

  @ProtoField(label = Label.REQUIRED, tag = 2)
  public final Subscription subscription;

  @ProtoField(tag = 3)
  public final SubscriptionFetch fetch;

  private SubscriptionRequest(Builder builder) {
    super(builder);
    this.command = builder.command;
    this.subscription = builder.subscription;
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SubscriptionRequest)) return false;
    SubscriptionRequest o = (SubscriptionRequest) other;
    return equals(command, o.command)
        && equals(subscription, o.subscription)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Fields are folded in declaration order with multiplier 37, so reordering these lines
      // changes the hash values; an unset field contributes 0.
      result = command != null ? command.hashCode() : 0;
      result = result * 37 + (subscription != null ? subscription.hashCode() : 0);
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SubscriptionRequest> {

    public Command command;

    public Subscription subscription;

    public SubscriptionFetch fetch;

    public Builder() {
    }

    public Builder(SubscriptionRequest message) {
      // Java requires super(message) to come first; a null message then yields an empty builder.
      super(message);
      if (message == null) return;
      this.command = message.command;
      this.subscription = message.subscription;
      this.fetch = message.fetch;
    }

    public Builder command(Command command) {
      this.command = command;
      return this;
    }

    public Builder subscription(Subscription subscription) {
      this.subscription = subscription;
      return this;
    }

    public Builder fetch(SubscriptionFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public SubscriptionRequest build() {
      checkRequiredFields();
      return new SubscriptionRequest(this);
    }
  }
}
