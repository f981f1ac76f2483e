/*
 * Pairs two Fetch messages as a Wire protobuf message built through its nested Builder: one for a
 * tag's user and one for its posts.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TagFetch extends Message {

  /**
   * Both fields are nested messages, and their tags 1 and 2 fix the encoded layout.
   */
  @ProtoField(tag = 1)
  public final Fetch user;
  @ProtoField(tag = 2)
  public final Fetch posts;

  private TagFetch(Builder builder) {
    super(builder);
    this.user = builder.user;
    this.posts = builder.posts;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TagFetch)) return false;
    TagFetch o = (TagFetch)other;
    return equals(user, o.user)
        && equals(posts, o.posts);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
        // With both fields null the result is 0, which stays indistinguishable from "not
        // computed", so that hash is recomputed on each call.
        result = (user != null ? user.hashCode() : 0);
        result = result * 37 + (posts != null ? posts.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TagFetch> {

    public Fetch user;
    public Fetch posts;

    public Builder() {
    }

    /**
     * A null message gives an empty builder; otherwise both Fetch references are carried over
     * unchanged.
     */
    public Builder(TagFetch message) {
      super(message);
      if (message == null) return;
      this.user = message.user;
      this.posts = message.posts;
    }

    public Builder user(Fetch user) {
      this.user = user;
      return this;
    }

    public Builder posts(Fetch posts) {
      this.posts = posts;
      return this;
    }

    @Override
    public TagFetch build() {
      return new TagFetch(this);
    }
  }
}
