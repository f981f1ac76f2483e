/*
 * Immutable Wire protobuf message carrying a required status header (tag 1) and a repeated list of
 * Comment entries (tag 2). Callers fill a Builder and call build(), which checks the required
 * field and then copies the builder's list into an unmodifiable one. Because the built message
 * never changes, its hash is computed once and cached.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Comment;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CommentListResponse extends Message {

  /**
   * Shared empty fallback for readers of the comments list. The constructor never reads this
   * constant.
   */
  public static final List<Comment> DEFAULT_COMMENTS = Collections.emptyList();
  /**
   * Response header.
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;
  /**
   * Response body.
   */
  @ProtoField(label = REPEATED, tag = 2)
  public final List<Comment> comments;

  private CommentListResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    // Copies the builder's list, so later edits to that list do not leak into the built message.
    this.comments = immutableCopyOf(builder.comments);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CommentListResponse)) return false;
    CommentListResponse o = (CommentListResponse) other;
    return equals(status, o.status)
        && equals(comments, o.comments);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The cache field comes from the Wire base class, where 0 means not yet computed. A message
    // whose fields hash to 0 is therefore recomputed on every call.
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null list contributes 1 rather than 0. For example, a status hash of 5 and a list hash
      // of 2 give 5*37+2 = 187.
      result = result * 37 + (comments != null ? comments.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CommentListResponse> {

    public Status status;
    public List<Comment> comments;

    public Builder() {
    }

    public Builder(CommentListResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      // Takes its own copy, so edits made through this builder never touch the source message's
      // list.
      this.comments = copyOf(message.comments);
    }

    /**
     * Response header.
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /**
     * Response body.
     */
    public Builder comments(List<Comment> comments) {
      // Rejects a list holding null elements before storing it.
      this.comments = checkForNulls(comments);
      return this;
    }

    @Override
    public CommentListResponse build() {
      // Throws while status is null, because tag 1 is REQUIRED.
      checkRequiredFields();
      return new CommentListResponse(this);
    }
  }
}
