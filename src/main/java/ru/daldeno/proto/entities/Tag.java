/*
 * Defines a protobuf Tag record for the Wire runtime. A Tag is made only through its nested
 * Builder: chained setters fill the builder's public fields, and build() freezes them into the
 * final fields. Each field maps to a numbered wire field, including a nested User and a repeated
 * list of Post messages. Equality covers all nine fields, and the hash is computed lazily and
 * cached in the inherited hashCode field.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Tag extends Message {

  public static final String DEFAULT_TITLE = "";
  public static final String DEFAULT_URL = "";
  public static final Integer DEFAULT_ID = 0;
  public static final Integer DEFAULT_POSTS_COUNT = 0;
  public static final Boolean DEFAULT_SUBSCRIBED = false;
  public static final Integer DEFAULT_UPDATED_AT = 0;
  public static final List<Post> DEFAULT_POSTS = Collections.emptyList();
  public static final Integer DEFAULT_USER_ID = 0;

  /**
   * Field numbers are part of the encoded format, so renumbering any of them breaks reading
   * previously encoded data; numbers 16 and above take a two-byte key.
   */
  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer id;
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String title;
  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public final String url;
  @ProtoField(tag = 6, type = Message.Datatype.UINT32)
  public final Integer posts_count;
  @ProtoField(tag = 7, type = Message.Datatype.BOOL)
  public final Boolean subscribed;
  /**
   * FIXED32 always encodes as four bytes; like the UINT32 fields it is held in a signed Integer,
   * so values above Integer.MAX_VALUE read back as negative.
   */
  @ProtoField(tag = 8, type = Message.Datatype.FIXED32)
  public final Integer updated_at;
  @ProtoField(tag = 16)
  public final User user;
  @ProtoField(label = Message.Label.REPEATED, tag = 17)
  public final List<Post> posts;
  @ProtoField(tag = 18, type = Message.Datatype.UINT32)
  public final Integer user_id;

  /**
   * Builder values are taken as they stand, so an unset field stays null; this constructor does
   * not fill in the DEFAULT_ constants.
   */
  private Tag(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.title = builder.title;
    this.url = builder.url;
    this.posts_count = builder.posts_count;
    this.subscribed = builder.subscribed;
    this.updated_at = builder.updated_at;
    this.user = builder.user;
    this.posts = immutableCopyOf(builder.posts);
    this.user_id = builder.user_id;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Tag)) return false;
    Tag o = (Tag)other;
    // Comparison goes through Message's null-safe equals helper; the posts lists compare element
    // by element, in order.
    return equals(id, o.id)
        && equals(title, o.title)
        && equals(url, o.url)
        && equals(posts_count, o.posts_count)
        && equals(subscribed, o.subscribed)
        && equals(updated_at, o.updated_at)
        && equals(user, o.user)
        && equals(posts, o.posts)
        && equals(user_id, o.user_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks a hash that has not been computed yet, so a message whose hash really is zero is
    // rehashed on every call.
    if (result == 0) {
        result = (id != null ? id.hashCode() : 0);
        result = result * 37 + (title != null ? title.hashCode() : 0);
        result = result * 37 + (url != null ? url.hashCode() : 0);
        result = result * 37 + (posts_count != null ? posts_count.hashCode() : 0);
        result = result * 37 + (subscribed != null ? subscribed.hashCode() : 0);
        result = result * 37 + (updated_at != null ? updated_at.hashCode() : 0);
        result = result * 37 + (user != null ? user.hashCode() : 0);
        // A null posts list adds 1 instead of 0, so with every field null the hash is 0*37+1 = 1,
        // then 1*37+0 = 37 rather than 0, and it gets cached.
        result = result * 37 + (posts != null ? posts.hashCode() : 1);
        result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Tag> {

    public Integer id;
    public String title;
    public String url;
    public Integer posts_count;
    public Boolean subscribed;
    public Integer updated_at;
    public User user;
    public List<Post> posts;
    public Integer user_id;

    public Builder() {
    }

    /**
     * A null message yields an empty builder; super(message) runs first, so the base builder is
     * set up either way.
     */
    public Builder(Tag message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.title = message.title;
      this.url = message.url;
      this.posts_count = message.posts_count;
      this.subscribed = message.subscribed;
      this.updated_at = message.updated_at;
      this.user = message.user;
      this.posts = copyOf(message.posts);
      this.user_id = message.user_id;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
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

    public Builder user(User user) {
      this.user = user;
      return this;
    }

    /**
     * The list passes through checkForNulls before it is stored, so a list holding a null element
     * is rejected here rather than at encoding.
     */
    public Builder posts(List<Post> posts) {
      this.posts = checkForNulls(posts);
      return this;
    }

    public Builder user_id(Integer user_id) {
      this.user_id = user_id;
      return this;
    }

    /**
     * build() can be called repeatedly; each call makes a new Tag from the builder's current field
     * values.
     */
    @Override
    public Tag build() {
      return new Tag(this);
    }
  }
}
