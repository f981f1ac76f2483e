/*
 * Immutable protobuf message for an item: scalar fields, a type that is either ITEM_SINGLE or
 * ITEM_CLUSTER, an optional Geo, repeated Post, Media and child Item lists, and a nested parent
 * Item. A Builder collects the values, and build() passes it to the private constructor. Because
 * every field is final and set only at construction, an Item can reference only Items built before
 * it, so parent and children links cannot form a cycle. equals() and hashCode() walk the whole
 * nested tree.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Item extends Message {

  public static final String DEFAULT_CAPTION = "";
  public static final Integer DEFAULT_ID = 0;
  public static final Integer DEFAULT_POSTS_COUNT = 0;
  public static final Boolean DEFAULT_SUBSCRIBED = false;
  public static final Integer DEFAULT_UPDATED_AT = 0;
  /**
   * The default type is ITEM_SINGLE, the constant whose number is 0.
   */
  public static final Type DEFAULT_TYPE = Type.ITEM_SINGLE;
  public static final Integer DEFAULT_COUNT = 0;
  public static final List<Post> DEFAULT_POSTS = Collections.emptyList();
  public static final List<Media> DEFAULT_MEDIAS = Collections.emptyList();
  public static final List<Item> DEFAULT_CHILDREN = Collections.emptyList();
  public static final Integer DEFAULT_PARENT_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer id;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String caption;

  @ProtoField(tag = 5, type = Message.Datatype.UINT32)
  public final Integer posts_count;

  @ProtoField(tag = 6, type = Message.Datatype.BOOL)
  public final Boolean subscribed;

  /**
   * FIXED32 always takes four bytes on the wire. Like the UINT32 fields, it is held in a signed
   * Integer, so wire values above 2147483647 appear negative in Java.
   */
  @ProtoField(tag = 7, type = Message.Datatype.FIXED32)
  public final Integer updated_at;

  @ProtoField(tag = 8, type = Message.Datatype.ENUM)
  public final Type type;

  @ProtoField(tag = 9, type = Message.Datatype.UINT32)
  public final Integer count;

  /**
   * Tag 10 holds a whole nested Item, while parent_id (tag 21) is a separate number. Nothing in
   * this class keeps the two consistent.
   */
  @ProtoField(tag = 10)
  public final Item parent;

  @ProtoField(tag = 16)
  public final Geo geo;

  @ProtoField(tag = 18, label = Message.Label.REPEATED)
  public final List<Post> posts;

  @ProtoField(tag = 19, label = Message.Label.REPEATED)
  public final List<Media> medias;

  @ProtoField(tag = 20, label = Message.Label.REPEATED)
  public final List<Item> children;

  @ProtoField(tag = 21, type = Message.Datatype.UINT32)
  public final Integer parent_id;

  private Item(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.caption = builder.caption;
    this.posts_count = builder.posts_count;
    this.subscribed = builder.subscribed;
    this.updated_at = builder.updated_at;
    this.type = builder.type;
    this.count = builder.count;
    this.parent = builder.parent;
    this.geo = builder.geo;
    // Only the three lists go through the inherited immutableCopyOf helper. Every other field,
    // including the nested parent and geo messages, keeps the same reference the builder holds.
    this.posts = immutableCopyOf(builder.posts);
    this.medias = immutableCopyOf(builder.medias);
    this.children = immutableCopyOf(builder.children);
    this.parent_id = builder.parent_id;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Item)) return false;
    Item o = (Item) other;
    return equals(id, o.id)
        && equals(caption, o.caption)
        && equals(posts_count, o.posts_count)
        && equals(subscribed, o.subscribed)
        && equals(updated_at, o.updated_at)
        && equals(type, o.type)
        && equals(count, o.count)
        && equals(parent, o.parent)
        && equals(geo, o.geo)
        && equals(posts, o.posts)
        && equals(medias, o.medias)
        && equals(children, o.children)
        && equals(parent_id, o.parent_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Uses the same 37-multiplier chain as the other messages, except that a null list adds 1
    // instead of 0. Both parent and children hash recursively, so the first call on a deep tree
    // visits every nested Item. The result is then cached unless it comes out as 0.
    return result != 0 ? result : (hashCode = (((((((((((((id != null ? id.hashCode() : 0) * 37 + (caption != null ? caption.hashCode() : 0)) * 37 + (posts_count != null ? posts_count.hashCode() : 0)) * 37 + (subscribed != null ? subscribed.hashCode() : 0)) * 37 + (updated_at != null ? updated_at.hashCode() : 0)) * 37 + (type != null ? type.hashCode() : 0)) * 37 + (count != null ? count.hashCode() : 0)) * 37 + (parent != null ? parent.hashCode() : 0)) * 37 + (geo != null ? geo.hashCode() : 0)) * 37 + (posts != null ? posts.hashCode() : 1)) * 37 + (medias != null ? medias.hashCode() : 1)) * 37 + (children != null ? children.hashCode() : 1)) * 37 + (parent_id != null ? parent_id.hashCode() : 0)));
  }

  /**
   * Nested protobuf enum; getValue() supplies the wire number, 0 for ITEM_SINGLE and 1 for
   * ITEM_CLUSTER.
   */
  public enum Type implements ProtoEnum {
    ITEM_SINGLE(0),
    ITEM_CLUSTER(1);

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  public static final class Builder extends Message.Builder<Item> {

    public Integer id;
    public String caption;
    public Integer posts_count;
    public Boolean subscribed;
    public Integer updated_at;
    public Type type;
    public Integer count;
    public Item parent;
    public Geo geo;
    public List<Post> posts;
    public List<Media> medias;
    public List<Item> children;
    public Integer parent_id;

    public Builder() {
    }

    public Builder(Item message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.caption = message.caption;
      this.posts_count = message.posts_count;
      this.subscribed = message.subscribed;
      this.updated_at = message.updated_at;
      this.type = message.type;
      this.count = message.count;
      this.parent = message.parent;
      this.geo = message.geo;
      // The builder's lists are filled through the inherited copyOf helper instead of taking the
      // message's list fields directly.
      this.posts = copyOf(message.posts);
      this.medias = copyOf(message.medias);
      this.children = copyOf(message.children);
      this.parent_id = message.parent_id;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder caption(String caption) {
      this.caption = caption;
      return this;
    }

    public Builder posts_count(Integer posts_count) {
      this.posts_count = posts_count;
      return this;
    }

    public Builder subscribed(Boolean subscribed) {
      this.subscribed = subscribed;
      return this;
    }

    public Builder updated_at(Integer updated_at) {
      this.updated_at = updated_at;
      return this;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder count(Integer count) {
      this.count = count;
      return this;
    }

    public Builder parent(Item parent) {
      this.parent = parent;
      return this;
    }

    public Builder geo(Geo geo) {
      this.geo = geo;
      return this;
    }

    /**
     * The fluent setter passes the list through checkForNulls before storing it. Assigning the
     * public posts field directly skips that call, and the same holds for medias and children.
     */
    public Builder posts(List<Post> posts) {
      this.posts = checkForNulls(posts);
      return this;
    }

    public Builder medias(List<Media> medias) {
      this.medias = checkForNulls(medias);
      return this;
    }

    public Builder children(List<Item> children) {
      this.children = checkForNulls(children);
      return this;
    }

    public Builder parent_id(Integer parent_id) {
      this.parent_id = parent_id;
      return this;
    }

    @Override
    public Item build() {
      return new Item(this);
    }
  }
}
