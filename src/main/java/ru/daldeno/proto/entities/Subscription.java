/*
 * Immutable Wire protobuf message for a subscription: an id, nested user, tag, person and item
 * messages, a target Entity, an update timestamp, a repeated list of Post messages with a separate
 * count, and plain numeric ids. Fields are set on the Builder and frozen by build(). The posts
 * list is the only repeated field and is handled differently: it is null-checked on set, copied
 * into the builder and made immutable in the constructor.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Subscription extends Message {

  public static final Integer DEFAULT_ID = 0;
  public static final Entity DEFAULT_TARGET = Entity.ENTITY_USER;
  public static final Integer DEFAULT_UPDATED_AT = 0;
  /**
   * DEFAULT_POSTS is a shared immutable empty list, so a caller substituting it for absent posts
   * cannot add to it.
   */
  public static final List<Post> DEFAULT_POSTS = Collections.emptyList();
  public static final Integer DEFAULT_POSTS_COUNT = 0;
  public static final Integer DEFAULT_USER_ID = 0;
  public static final Integer DEFAULT_TAG_ID = 0;
  public static final Integer DEFAULT_PERSON_ID = 0;
  public static final Integer DEFAULT_ITEM_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer id;

  @ProtoField(tag = 2)
  public final User user;

  @ProtoField(tag = 4, type = Message.Datatype.ENUM)
  public final Entity target;

  @ProtoField(tag = 5)
  public final Tag tag;

  /**
   * person is typed User like user, so both nested fields accept the same message type and are
   * told apart only by tags 2 and 7.
   */
  @ProtoField(tag = 7)
  public final User person;

  @ProtoField(tag = 9)
  public final Item item;

  @ProtoField(tag = 11, type = Message.Datatype.FIXED32)
  public final Integer updated_at;

  /**
   * REPEATED means each Post is written as its own tag-16 entry on the wire. Tag numbers 3, 6, 8,
   * 10 and 12 to 15 are not used by this message.
   */
  @ProtoField(tag = 16, label = Message.Label.REPEATED)
  public final List<Post> posts;

  /**
   * posts_count is stored independently; nothing in this class keeps it equal to posts.size(), so
   * a message may carry a count with an empty or shorter list.
   */
  @ProtoField(tag = 17, type = Message.Datatype.UINT32)
  public final Integer posts_count;

  @ProtoField(tag = 18, type = Message.Datatype.UINT32)
  public final Integer user_id;

  @ProtoField(tag = 19, type = Message.Datatype.UINT32)
  public final Integer tag_id;

  @ProtoField(tag = 20, type = Message.Datatype.UINT32)
  public final Integer person_id;

  @ProtoField(tag = 21, type = Message.Datatype.UINT32)
  public final Integer item_id;

  public static final class Builder extends Message.Builder<Subscription> {

    public Integer id;

    public User user;

    public Entity target;

    public Tag tag;

    public User person;

    public Item item;

    public Integer updated_at;

    public List<Post> posts;

    public Integer posts_count;

    public Integer user_id;

    public Integer tag_id;

    public Integer person_id;

    public Integer item_id;

    public Builder() {
    }

    public Builder(Subscription message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.user = message.user;
      this.target = message.target;
      this.tag = message.tag;
      this.person = message.person;
      this.item = message.item;
      this.updated_at = message.updated_at;
      // posts goes through copyOf instead of a plain assignment, so the builder does not hold the
      // message's own list instance.
      this.posts = copyOf(message.posts);
      this.posts_count = message.posts_count;
      this.user_id = message.user_id;
      this.tag_id = message.tag_id;
      this.person_id = message.person_id;
      this.item_id = message.item_id;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder user(User user) {
      this.user = user;
      return this;
    }

    public Builder target(Entity target) {
      this.target = target;
      return this;
    }

    public Builder tag(Tag tag) {
      this.tag = tag;
      return this;
    }

    public Builder person(User person) {
      this.person = person;
      return this;
    }

    public Builder item(Item item) {
      this.item = item;
      return this;
    }

    public Builder updated_at(Integer updated_at) {
      this.updated_at = updated_at;
      return this;
    }

    /**
     * checkForNulls rejects a list containing a null element, so a bad entry is caught at the
     * setter. The list reference itself is stored without copying until build().
     */
    public Builder posts(List<Post> posts) {
      this.posts = checkForNulls(posts);
      return this;
    }

    public Builder posts_count(Integer posts_count) {
      this.posts_count = posts_count;
      return this;
    }

    public Builder user_id(Integer user_id) {
      this.user_id = user_id;
      return this;
    }

    public Builder tag_id(Integer tag_id) {
      this.tag_id = tag_id;
      return this;
    }

    public Builder person_id(Integer person_id) {
      this.person_id = person_id;
      return this;
    }

    public Builder item_id(Integer item_id) {
      this.item_id = item_id;
      return this;
    }

    @Override
    public Subscription build() {
      return new Subscription(this);
    }
  }

  private Subscription(Subscription.Builder builder) {
    super(builder);
    this.id = builder.id;
    this.user = builder.user;
    this.target = builder.target;
    this.tag = builder.tag;
    this.person = builder.person;
    this.item = builder.item;
    this.updated_at = builder.updated_at;
    // immutableCopyOf freezes the list for the message, so changes a caller later makes to the
    // builder's list do not reach this message.
    this.posts = immutableCopyOf(builder.posts);
    this.posts_count = builder.posts_count;
    this.user_id = builder.user_id;
    this.tag_id = builder.tag_id;
    this.person_id = builder.person_id;
    this.item_id = builder.item_id;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof Subscription)) return false;
    Subscription o_ = (Subscription) o;
    // posts is compared with List equality, element by element in order, so the same posts in a
    // different order make two subscriptions unequal.
    return equals(id, o_.id)
      && equals(user, o_.user)
      && equals(target, o_.target)
      && equals(tag, o_.tag)
      && equals(person, o_.person)
      && equals(item, o_.item)
      && equals(updated_at, o_.updated_at)
      && equals(posts, o_.posts)
      && equals(posts_count, o_.posts_count)
      && equals(user_id, o_.user_id)
      && equals(tag_id, o_.tag_id)
      && equals(person_id, o_.person_id)
      && equals(item_id, o_.item_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + (target != null ? target.hashCode() : 0);
      result = result * 37 + (tag != null ? tag.hashCode() : 0);
      result = result * 37 + (person != null ? person.hashCode() : 0);
      result = result * 37 + (item != null ? item.hashCode() : 0);
      result = result * 37 + (updated_at != null ? updated_at.hashCode() : 0);
      // Unlike the other fields, a null posts list contributes 1 rather than 0. A null list and an
      // empty one therefore both add 1, which matches List.hashCode of an empty list.
      result = result * 37 + (posts != null ? posts.hashCode() : 1);
      result = result * 37 + (posts_count != null ? posts_count.hashCode() : 0);
      result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
      result = result * 37 + (tag_id != null ? tag_id.hashCode() : 0);
      result = result * 37 + (person_id != null ? person_id.hashCode() : 0);
      result = result * 37 + (item_id != null ? item_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
