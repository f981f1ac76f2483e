/*
 * Immutable Wire protobuf message holding six optional Fetch sub-messages, tags 1 to 6, named
 * user, item, comments, votes, media and tags. Values are set on the nested Builder and frozen by
 * build(), which passes the builder to the private constructor. equals and hashCode then compare
 * and hash all six fields in declaration order.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PostFetch extends Message {

  @ProtoField(tag = 1)
  public final Fetch user;

  @ProtoField(tag = 2)
  public final Fetch item;

  @ProtoField(tag = 3)
  public final Fetch comments;

  @ProtoField(tag = 4)
  public final Fetch votes;

  @ProtoField(tag = 5)
  public final Fetch media;

  @ProtoField(tag = 6)
  public final Fetch tags;

  public static final class Builder extends Message.Builder<PostFetch> {

    public Fetch user;

    public Fetch item;

    public Fetch comments;

    public Fetch votes;

    public Fetch media;

    public Fetch tags;

    public Builder() {
    }

    /**
     * Seeds a builder from an existing message so one field can be changed and the rest kept. The
     * Fetch values are shared by reference, and a null message gives an empty builder.
     */
    public Builder(PostFetch message) {
      super(message);
      if (message == null) return;
      this.user = message.user;
      this.item = message.item;
      this.comments = message.comments;
      this.votes = message.votes;
      this.media = message.media;
      this.tags = message.tags;
    }

    public Builder user(Fetch user) {
      this.user = user;
      return this;
    }

    public Builder item(Fetch item) {
      this.item = item;
      return this;
    }

    public Builder comments(Fetch comments) {
      this.comments = comments;
      return this;
    }

    public Builder votes(Fetch votes) {
      this.votes = votes;
      return this;
    }

    public Builder media(Fetch media) {
      this.media = media;
      return this;
    }

    public Builder tags(Fetch tags) {
      this.tags = tags;
      return this;
    }

    @Override
    public PostFetch build() {
      return new PostFetch(this);
    }
  }

  private PostFetch(PostFetch.Builder builder) {
    super(builder);
    this.user = builder.user;
    this.item = builder.item;
    this.comments = builder.comments;
    this.votes = builder.votes;
    this.media = builder.media;
    this.tags = builder.tags;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PostFetch)) return false;
    PostFetch o_ = (PostFetch) o;
    return equals(user, o_.user)
      && equals(item, o_.item)
      && equals(comments, o_.comments)
      && equals(votes, o_.votes)
      && equals(media, o_.media)
      && equals(tags, o_.tags);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. Each
    // present field is folded in with a multiplier of 37 and each absent one adds 0, so if only
    // user is set with hash h, the result is h*37^5.
    int result = hashCode;
    if (result == 0) {
      result = user != null ? user.hashCode() : 0;
      result = result * 37 + (item != null ? item.hashCode() : 0);
      result = result * 37 + (comments != null ? comments.hashCode() : 0);
      result = result * 37 + (votes != null ? votes.hashCode() : 0);
      result = result * 37 + (media != null ? media.hashCode() : 0);
      result = result * 37 + (tags != null ? tags.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
