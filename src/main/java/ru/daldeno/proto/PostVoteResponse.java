/*
 * Carries the reply to a vote as an immutable protocol-buffer message: a required status, an
 * optional post and an optional double price. The Builder collects the values, and build rejects
 * it while status is null. The private constructor then stores them as given. equals and the
 * cached hashCode cover all three fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Post;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PostVoteResponse extends Message {

  /**
   * This is the fallback for an absent price; when price is unset the constructor leaves it null
   * instead of using this value.
   */
  public static final Double DEFAULT_PRICE = 0.0;

  /**
   * Status for request
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;

  /**
   * post
   */
  @ProtoField(tag = 2)
  public final Post post;

  /**
   * vote price
   */
  @ProtoField(tag = 3, type = DOUBLE)
  public final Double price;

  private PostVoteResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.post = builder.post;
    this.price = builder.price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostVoteResponse)) return false;
    PostVoteResponse o = (PostVoteResponse) other;
    return equals(status, o.status)
        && equals(post, o.post)
        && equals(price, o.price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (post != null ? post.hashCode() : 0);
      // Hashing follows Double.hashCode, so 0.0 adds 0 while -0.0 adds a different value, and
      // equals likewise treats 0.0 and -0.0 as unequal.
      result = result * 37 + (price != null ? price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostVoteResponse> {

    public Status status;

    public Post post;

    public Double price;

    public Builder() {
    }

    /**
     * A null source gives an empty builder; otherwise status, post and price are carried over for
     * editing.
     */
    public Builder(PostVoteResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.post = message.post;
      this.price = message.price;
    }

    /**
     * Status for request
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /**
     * post
     */
    public Builder post(Post post) {
      this.post = post;
      return this;
    }

    /**
     * vote price
     */
    public Builder price(Double price) {
      this.price = price;
      return this;
    }

    @Override
    public PostVoteResponse build() {
      // Only status is REQUIRED; post and price may be left null.
      checkRequiredFields();
      return new PostVoteResponse(this);
    }
  }
}
