/*
 * Reply to a vote, carrying a required status header (tag 1), an optional Comment (tag 2) and an
 * optional double price (tag 3). Builder setters store references unchanged, and build() rejects a
 * missing status. The private constructor copies all three into final fields, after which hashCode
 * caches its result in the base class field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Comment;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CommentVoteResponse extends Message {

  /**
   * Fallback price for readers when price is absent. The field itself stays null.
   */
  public static final Double DEFAULT_PRICE = 0D;
  /**
   * Response header.
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;
  @ProtoField(tag = 2)
  public final Comment comment;
  /**
   * price if you apply this method
   */
  @ProtoField(tag = 3, type = DOUBLE)
  public final Double price;

  private CommentVoteResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.comment = builder.comment;
    this.price = builder.price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CommentVoteResponse)) return false;
    CommentVoteResponse o = (CommentVoteResponse) other;
    return equals(status, o.status)
        && equals(comment, o.comment)
        && equals(price, o.price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (comment != null ? comment.hashCode() : 0);
      // Double hashes by bit pattern, so 0.0 and -0.0 give different hashes. They also compare
      // unequal through equals.
      result = result * 37 + (price != null ? price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CommentVoteResponse> {

    public Status status;
    public Comment comment;
    public Double price;

    public Builder() {
    }

    public Builder(CommentVoteResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.comment = message.comment;
      this.price = message.price;
    }

    /**
     * Response header.
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /**
     * Null is accepted, and build() does not check this field.
     */
    public Builder comment(Comment comment) {
      this.comment = comment;
      return this;
    }

    /**
     * price if you apply this method
     */
    public Builder price(Double price) {
      this.price = price;
      return this;
    }

    @Override
    public CommentVoteResponse build() {
      // Throws if status is null.
      checkRequiredFields();
      return new CommentVoteResponse(this);
    }
  }
}
