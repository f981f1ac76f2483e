/*
 * Response message pairing a required Status with an optional Post. build throws when status is
 * missing; otherwise it passes the builder to the private constructor, which copies both
 * references. equals and hashCode use both fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Post;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class PostComposeResponse extends Message {

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  @ProtoField(tag = 2)
  public final Post post;

  private PostComposeResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.post = builder.post;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostComposeResponse)) return false;
    PostComposeResponse o = (PostComposeResponse) other;
    return equals(status, o.status)
        && equals(post, o.post);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // For example, status hash 2 with post unset gives 2*37+0 = 74, which is cached for later
      // calls.
      result = result * 37 + (post != null ? post.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostComposeResponse> {

    public Status status;

    public Post post;

    public Builder() {
    }

    /**
     * super(message) runs before the null check, so a null message still reaches the base builder,
     * after which status and post stay unset.
     */
    public Builder(PostComposeResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.post = message.post;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder post(Post post) {
      this.post = post;
      return this;
    }

    @Override
    public PostComposeResponse build() {
      checkRequiredFields();
      return new PostComposeResponse(this);
    }
  }
}
