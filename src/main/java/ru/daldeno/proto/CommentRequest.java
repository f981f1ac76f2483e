/*
 * Request message pairing a required Command (tag 1, encoded as an enum) with the required Comment
 * it acts on (tag 2), plus an optional CommentFetch for paging and subtrees (tag 3). A Builder
 * collects the three fields, and build() refuses to continue while command or comment is null. The
 * private constructor then copies the references into final fields. Equality and hashing compare
 * all three fields in declaration order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.Comment;
import ru.daldeno.proto.entities.CommentFetch;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CommentRequest extends Message {

  /**
   * Fallback for readers of an unset command. The constructor does not apply it, so command stays
   * null in the message if the builder never set it.
   */
  public static final Command DEFAULT_COMMAND = Command.COMMAND_RETRIEVE;
  /**
   * Method to be applied to specified comment.
   */
  @ProtoField(label = REQUIRED, tag = 1, type = ENUM)
  public final Command command;
  /**
   * Comment to apply certain method.
   */
  @ProtoField(label = REQUIRED, tag = 2)
  public final Comment comment;
  /**
   * Paging and fetching subtrees.
   */
  @ProtoField(tag = 3)
  public final CommentFetch fetch;

  private CommentRequest(Builder builder) {
    super(builder);
    this.command = builder.command;
    this.comment = builder.comment;
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CommentRequest)) return false;
    CommentRequest o = (CommentRequest) other;
    return equals(command, o.command)
        && equals(comment, o.comment)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With all three fields null the result is 0, the same as the unset cache marker, so such a
      // message is rehashed on each call. With only command set to hash h, the result is h*37*37.
      result = command != null ? command.hashCode() : 0;
      result = result * 37 + (comment != null ? comment.hashCode() : 0);
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CommentRequest> {

    public Command command;
    public Comment comment;
    public CommentFetch fetch;

    public Builder() {
    }

    /**
     * Copies field references from an existing request, so one field can be changed and the
     * request rebuilt. A null message leaves an empty builder.
     */
    public Builder(CommentRequest message) {
      super(message);
      if (message == null) return;
      this.command = message.command;
      this.comment = message.comment;
      this.fetch = message.fetch;
    }

    /**
     * Null is accepted here, but build() will then fail its required-field check.
     */
    public Builder command(Command command) {
      this.command = command;
      return this;
    }

    /**
     * Comment to apply certain method.
     */
    public Builder comment(Comment comment) {
      this.comment = comment;
      return this;
    }

    /**
     * Paging and fetching subtrees.
     */
    public Builder fetch(CommentFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public CommentRequest build() {
      // Throws when command or comment is missing. The fetch field may stay null.
      checkRequiredFields();
      return new CommentRequest(this);
    }
  }
}
