/*
 * Groups four optional Fetch submessages, named post, user, reply_to and votes, into one immutable
 * Wire protobuf message. Each field is an embedded message, so it carries no datatype. Values are
 * set through the nested Builder's chained setters and copied into the final fields by build.
 * equals and hashCode compare and hash the four fields in declaration order, and the hash is
 * cached in the inherited hashCode field.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CommentFetch extends Message {

  @ProtoField(tag = 1)
  public final Fetch post;

  @ProtoField(tag = 2)
  public final Fetch user;

  @ProtoField(tag = 3)
  public final Fetch reply_to;

  @ProtoField(tag = 4)
  public final Fetch votes;

  private CommentFetch(Builder builder) {
    super(builder);
    this.post = builder.post;
    this.user = builder.user;
    this.reply_to = builder.reply_to;
    this.votes = builder.votes;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CommentFetch)) return false;
    CommentFetch o = (CommentFetch) other;
    return equals(post, o.post)
        && equals(user, o.user)
        && equals(reply_to, o.reply_to)
        && equals(votes, o.votes);
  }

  @Override
  public int hashCode() {
    // Any null field adds 0. A message with all four fields null hashes to 0, so it is recomputed
    // on each call.
    int result = hashCode;
    if (result == 0) {
      result = post != null ? post.hashCode() : 0;
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + (reply_to != null ? reply_to.hashCode() : 0);
      result = result * 37 + (votes != null ? votes.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CommentFetch> {

    public Fetch post;
    public Fetch user;
    public Fetch reply_to;
    public Fetch votes;

    public Builder() {
    }

    /**
     * Copies all four references from an existing message; a null message leaves every field null.
     */
    public Builder(CommentFetch message) {
      super(message);
      if (message == null) return;
      this.post = message.post;
      this.user = message.user;
      this.reply_to = message.reply_to;
      this.votes = message.votes;
    }

    public Builder post(Fetch post) {
      this.post = post;
      return this;
    }

    public Builder user(Fetch user) {
      this.user = user;
      return this;
    }

    public Builder reply_to(Fetch reply_to) {
      this.reply_to = reply_to;
      return this;
    }

    public Builder votes(Fetch votes) {
      this.votes = votes;
      return this;
    }

    @Override
    public CommentFetch build() {
      // No field is REQUIRED, so build never checks fields and an empty builder gives a message
      // with all four fields null.
      return new CommentFetch(this);
    }
  }
}
