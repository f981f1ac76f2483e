/*
 * Carries the reply to a post-list request as an immutable protocol-buffer message: a required
 * status and a repeated list of posts. Callers fill the nested Builder, and build refuses a
 * builder whose status is still null. The private constructor then takes over the values. equals
 * compares status and posts, and hashCode caches its result in the inherited field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Post;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PostListResponse extends Message {

  public static final List<Post> DEFAULT_POSTS = Collections.emptyList();

  /**
   * Status for request
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;

  /**
   * List of posts or posts from groups with pagination
   */
  @ProtoField(label = REPEATED, tag = 2)
  public final List<Post> posts;

  private PostListResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    // The posts list is stored through immutableCopyOf, so the message keeps a read-only list
    // apart from the builder's.
    this.posts = immutableCopyOf(builder.posts);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostListResponse)) return false;
    PostListResponse o = (PostListResponse) other;
    return equals(status, o.status)
        && equals(posts, o.posts);
  }

  @Override
  public int hashCode() {
    // A cached 0 means not yet computed; with status null and posts null the result is 0*37+1 = 1,
    // which is then stored.
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (posts != null ? posts.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostListResponse> {

    public Status status;

    public List<Post> posts;

    public Builder() {
    }

    /**
     * A null message yields an empty builder rather than a failure; otherwise status and a copy of
     * the posts list are taken over for editing.
     */
    public Builder(PostListResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.posts = copyOf(message.posts);
    }

    /**
     * Status for request
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /**
     * List of posts or posts from groups with pagination
     */
    public Builder posts(List<Post> posts) {
      this.posts = checkForNulls(posts);
      return this;
    }

    @Override
    public PostListResponse build() {
      // Throws when status is null; posts may be left unset.
      checkRequiredFields();
      return new PostListResponse(this);
    }
  }
}
