/*
 * Response message with a required status header (tag 1) and an optional single Comment body (tag
 * 2). It is built through its Builder, whose build() insists on a status but lets comment stay
 * null.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Comment;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class CommentResponse extends Message {

  /**
   * Response header.
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;
  /**
   * response body
   */
  @ProtoField(tag = 2)
  public final Comment comment;

  /**
   * Private, so instances come only from Builder.build(), after the required-field check has
   * passed.
   */
  private CommentResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.comment = builder.comment;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CommentResponse)) return false;
    CommentResponse o = (CommentResponse) other;
    return equals(status, o.status)
        && equals(comment, o.comment);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Fields are hashed with multiplier 37 in declaration order. When both are null the result
      // is 0, which also marks the cache as empty, so that case is recomputed on each call.
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (comment != null ? comment.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CommentResponse> {

    public Status status;
    public Comment comment;

    public Builder() {
    }

    public Builder(CommentResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.comment = message.comment;
    }

    /**
     * Response header.
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /**
     * response body
     */
    public Builder comment(Comment comment) {
      this.comment = comment;
      return this;
    }

    @Override
    public CommentResponse build() {
      // Throws if status was never set.
      checkRequiredFields();
      return new CommentResponse(this);
    }
  }
}
