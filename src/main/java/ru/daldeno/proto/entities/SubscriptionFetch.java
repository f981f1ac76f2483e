/*
 * Wire protobuf message carrying five optional Fetch sub-messages, named after fields that
 * Subscription holds: user, tag, person, item and posts. Callers fill the Builder and call build()
 * to get the immutable message. They can round-trip through Builder(message) to change single
 * fields.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SubscriptionFetch extends Message {

  @ProtoField(tag = 1)
  public final Fetch user;

  @ProtoField(tag = 2)
  public final Fetch tag;

  @ProtoField(tag = 3)
  public final Fetch person;

  @ProtoField(tag = 4)
  public final Fetch item;

  @ProtoField(tag = 5)
  public final Fetch posts;

  public static final class Builder extends Message.Builder<SubscriptionFetch> {

    public Fetch user;

    public Fetch tag;

    public Fetch person;

    public Fetch item;

    public Fetch posts;

    public Builder() {
    }

    /**
     * Shallow copy: each Fetch reference is reused. A null source gives a builder with every field
     * null, which builds a message with all fields absent.
     */
    public Builder(SubscriptionFetch message) {
      super(message);
      if (message == null) return;
      this.user = message.user;
      this.tag = message.tag;
      this.person = message.person;
      this.item = message.item;
      this.posts = message.posts;
    }

    public Builder user(Fetch user) {
      this.user = user;
      return this;
    }

    public Builder tag(Fetch tag) {
      this.tag = tag;
      return this;
    }

    public Builder person(Fetch person) {
      this.person = person;
      return this;
    }

    public Builder item(Fetch item) {
      this.item = item;
      return this;
    }

    /**
     * Each setter returns the builder so calls can be chained before build(); passing null clears
     * the field.
     */
    public Builder posts(Fetch posts) {
      this.posts = posts;
      return this;
    }

    @Override
    public SubscriptionFetch build() {
      return new SubscriptionFetch(this);
    }
  }

  private SubscriptionFetch(SubscriptionFetch.Builder builder) {
    super(builder);
    this.user = builder.user;
    this.tag = builder.tag;
    this.person = builder.person;
    this.item = builder.item;
    this.posts = builder.posts;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SubscriptionFetch)) return false;
    SubscriptionFetch o_ = (SubscriptionFetch) o;
    return equals(user, o_.user)
      && equals(tag, o_.tag)
      && equals(person, o_.person)
      && equals(item, o_.item)
      && equals(posts, o_.posts);
  }

  @Override
  public int hashCode() {
    // An all-null message hashes to 0, the same value used as the not-yet-computed marker, so that
    // case is recomputed on each call. Any other result is stored in the inherited field.
    int result = hashCode;
    if (result == 0) {
      result = user != null ? user.hashCode() : 0;
      result = result * 37 + (tag != null ? tag.hashCode() : 0);
      result = result * 37 + (person != null ? person.hashCode() : 0);
      result = result * 37 + (item != null ? item.hashCode() : 0);
      result = result * 37 + (posts != null ? posts.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
