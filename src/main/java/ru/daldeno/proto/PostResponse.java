/*
 * Carries the reply to a single-post request as an immutable protocol-buffer message with a
 * required status and an optional post. The Builder collects both, and build rejects it while
 * status is null. The private constructor then takes the values. equals and the cached hashCode
 * use both fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Post;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class PostResponse extends Message {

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

  private PostResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.post = builder.post;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostResponse)) return false;
    PostResponse o = (PostResponse) other;
    return equals(status, o.status)
        && equals(post, o.post);
  }

  @Override
  public int hashCode() {
    // The hash is kept in the inherited field; status null and post null give 0, which looks
    // uncomputed, so that case is rehashed on each call.
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (post != null ? post.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostResponse> {

    public Status status;

    public Post post;

    public Builder() {
    }

    /**
     * A null source message leaves both fields null instead of throwing.
     */
    public Builder(PostResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.post = message.post;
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

    @Override
    public PostResponse build() {
      // Only status is REQUIRED, so a response without a post still builds.
      checkRequiredFields();
      return new PostResponse(this);
    }
  }
}
