/*
 * Defines an immutable Wire protobuf message for a comment. It holds scalar fields, nested Post,
 * User and parent Comment messages, and a repeated list of Vote messages. A related record can be
 * given as the nested message, as its numeric id field (post and post_id, user and user_id, parent
 * and parent_id), or as both, and nothing keeps the pair in step. Every field is optional, so any
 * may be null, and the DEFAULT_ constants hold the protobuf default for each field. The Builder
 * collects values through chained setters, and build copies them into the final fields.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Comment extends Message {

  public static final String DEFAULT_TEXT = "";
  public static final Integer DEFAULT_ID = 0;
  public static final Integer DEFAULT_CREATED_AT = 0;
  public static final Integer DEFAULT_RATING = 0;
  public static final Integer DEFAULT_VOTES_COUNT = 0;
  public static final Integer DEFAULT_UPDATED_AT = 0;
  public static final Integer DEFAULT_VOTED = 0;
  public static final Boolean DEFAULT_UNREAD = false;
  public static final List<Vote> DEFAULT_VOTES = Collections.emptyList();
  public static final Integer DEFAULT_POST_ID = 0;
  public static final Integer DEFAULT_USER_ID = 0;
  public static final Integer DEFAULT_PARENT_ID = 0;
  public static final Boolean DEFAULT_IS_ANONYMOUS = false;

  /**
   * A UINT32 value above Integer.MAX_VALUE comes back as a negative Integer in Java.
   */
  @ProtoField(tag = 1, type = Datatype.UINT32)
  public final Integer id;

  /**
   * FIXED32 always takes four bytes on the wire, unlike the varint UINT32 fields.
   */
  @ProtoField(tag = 2, type = Datatype.FIXED32)
  public final Integer created_at;

  @ProtoField(tag = 5, type = Datatype.STRING)
  public final String text;

  /**
   * SINT32 uses zigzag encoding, so negative numbers stay short on the wire; rating and voted are
   * the only signed fields in this message.
   */
  @ProtoField(tag = 6, type = Datatype.SINT32)
  public final Integer rating;

  @ProtoField(tag = 8, type = Datatype.UINT32)
  public final Integer votes_count;

  @ProtoField(tag = 9, type = Datatype.FIXED32)
  public final Integer updated_at;

  @ProtoField(tag = 10, type = Datatype.SINT32)
  public final Integer voted;

  @ProtoField(tag = 11, type = Datatype.BOOL)
  public final Boolean unread;

  @ProtoField(tag = 16)
  public final Post post;

  @ProtoField(tag = 17)
  public final User user;

  /**
   * The field refers back to this same type. A comment can carry its parent, which can carry its
   * own parent, so equals and hashCode walk the whole chain.
   */
  @ProtoField(tag = 18)
  public final Comment parent;

  /**
   * The field is repeated and has no datatype given, so each element is encoded as an embedded
   * Vote message.
   */
  @ProtoField(label = Label.REPEATED, tag = 19)
  public final List<Vote> votes;

  @ProtoField(tag = 20, type = Datatype.UINT32)
  public final Integer post_id;

  @ProtoField(tag = 21, type = Datatype.UINT32)
  public final Integer user_id;

  @ProtoField(tag = 22, type = Datatype.UINT32)
  public final Integer parent_id;

  @ProtoField(tag = 25, type = Datatype.BOOL)
  public final Boolean is_anonymous;

  private Comment(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.created_at = builder.created_at;
    this.text = builder.text;
    this.rating = builder.rating;
    this.votes_count = builder.votes_count;
    this.updated_at = builder.updated_at;
    this.voted = builder.voted;
    this.unread = builder.unread;
    this.post = builder.post;
    this.user = builder.user;
    this.parent = builder.parent;
    // The builder's list goes through Wire's immutableCopyOf, so later edits to the builder's list
    // do not reach this message.
    this.votes = immutableCopyOf(builder.votes);
    this.post_id = builder.post_id;
    this.user_id = builder.user_id;
    this.parent_id = builder.parent_id;
    this.is_anonymous = builder.is_anonymous;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Comment)) return false;
    Comment o = (Comment) other;
    // Compares every field, including the nested messages and the vote list, and stops at the
    // first difference; parent comparison recurses through the parent chain.
    return equals(id, o.id)
        && equals(created_at, o.created_at)
        && equals(text, o.text)
        && equals(rating, o.rating)
        && equals(votes_count, o.votes_count)
        && equals(updated_at, o.updated_at)
        && equals(voted, o.voted)
        && equals(unread, o.unread)
        && equals(post, o.post)
        && equals(user, o.user)
        && equals(parent, o.parent)
        && equals(votes, o.votes)
        && equals(post_id, o.post_id)
        && equals(user_id, o.user_id)
        && equals(parent_id, o.parent_id)
        && equals(is_anonymous, o.is_anonymous);
  }

  @Override
  public int hashCode() {
    // Uses the same lazy caching as the other messages: the inherited hashCode field holds 0 until
    // the hash is first computed.
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (created_at != null ? created_at.hashCode() : 0);
      result = result * 37 + (text != null ? text.hashCode() : 0);
      result = result * 37 + (rating != null ? rating.hashCode() : 0);
      result = result * 37 + (votes_count != null ? votes_count.hashCode() : 0);
      result = result * 37 + (updated_at != null ? updated_at.hashCode() : 0);
      result = result * 37 + (voted != null ? voted.hashCode() : 0);
      result = result * 37 + (unread != null ? unread.hashCode() : 0);
      result = result * 37 + (post != null ? post.hashCode() : 0);
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + (parent != null ? parent.hashCode() : 0);
      // A null vote list adds 1, the same as an empty List's hash, while every other null field
      // adds 0.
      result = result * 37 + (votes != null ? votes.hashCode() : 1);
      result = result * 37 + (post_id != null ? post_id.hashCode() : 0);
      result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
      result = result * 37 + (parent_id != null ? parent_id.hashCode() : 0);
      result = result * 37 + (is_anonymous != null ? is_anonymous.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Comment> {

    public Integer id;
    public Integer created_at;
    public String text;
    public Integer rating;
    public Integer votes_count;
    public Integer updated_at;
    public Integer voted;
    public Boolean unread;
    public Post post;
    public User user;
    public Comment parent;
    public List<Vote> votes;
    public Integer post_id;
    public Integer user_id;
    public Integer parent_id;
    public Boolean is_anonymous;

    public Builder() {
    }

    /**
     * Copies each field from an existing comment so it can be changed and rebuilt; a null message
     * leaves the builder empty.
     */
    public Builder(Comment message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.created_at = message.created_at;
      this.text = message.text;
      this.rating = message.rating;
      this.votes_count = message.votes_count;
      this.updated_at = message.updated_at;
      this.voted = message.voted;
      this.unread = message.unread;
      this.post = message.post;
      this.user = message.user;
      this.parent = message.parent;
      // The vote list goes through copyOf, so edits to this builder's list cannot change the
      // source message.
      this.votes = copyOf(message.votes);
      this.post_id = message.post_id;
      this.user_id = message.user_id;
      this.parent_id = message.parent_id;
      this.is_anonymous = message.is_anonymous;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder created_at(Integer created_at) {
      this.created_at = created_at;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder rating(Integer rating) {
      this.rating = rating;
      return this;
    }

    public Builder votes_count(Integer votes_count) {
      this.votes_count = votes_count;
      return this;
    }

    public Builder updated_at(Integer updated_at) {
      this.updated_at = updated_at;
      return this;
    }

    public Builder voted(Integer voted) {
      this.voted = voted;
      return this;
    }

    public Builder unread(Boolean unread) {
      this.unread = unread;
      return this;
    }

    public Builder post(Post post) {
      this.post = post;
      return this;
    }

    public Builder user(User user) {
      this.user = user;
      return this;
    }

    public Builder parent(Comment parent) {
      this.parent = parent;
      return this;
    }

    public Builder votes(List<Vote> votes) {
      // checkForNulls rejects a list that contains a null element, which keeps null Votes out of
      // the built message.
      this.votes = checkForNulls(votes);
      return this;
    }

    public Builder post_id(Integer post_id) {
      this.post_id = post_id;
      return this;
    }

    public Builder user_id(Integer user_id) {
      this.user_id = user_id;
      return this;
    }

    public Builder parent_id(Integer parent_id) {
      this.parent_id = parent_id;
      return this;
    }

    public Builder is_anonymous(Boolean is_anonymous) {
      this.is_anonymous = is_anonymous;
      return this;
    }

    @Override
    public Comment build() {
      // No field is REQUIRED, so unlike Color.build this performs no required-field check. An
      // empty builder yields a comment whose fields are all null.
      return new Comment(this);
    }
  }
}
