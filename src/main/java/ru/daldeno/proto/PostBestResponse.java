/*
 * Response message with a required Status and a repeated list of Post. build fails when status is
 * unset. The posts list passes through checkForNulls in the setter and immutableCopyOf in the
 * constructor. equals and hashCode cover both fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Post;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PostBestResponse extends Message {

  public static final List<Post> DEFAULT_POSTS = Collections.emptyList();

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  @ProtoField(tag = 2, label = REPEATED)
  public final List<Post> posts;

  private PostBestResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.posts = immutableCopyOf(builder.posts);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostBestResponse)) return false;
    PostBestResponse o = (PostBestResponse) other;
    return equals(status, o.status)
        && equals(posts, o.posts);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null posts list adds 1, whereas a null status term adds 0; for example, status hash 4
      // with no posts gives 4*37+1 = 149.
      result = result * 37 + (posts != null ? posts.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostBestResponse> {

    public Status status;

    public List<Post> posts;

    public Builder() {
    }

    public Builder(PostBestResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      // copyOf hands the builder a list of its own, so later edits leave the source message's
      // posts untouched.
      this.posts = copyOf(message.posts);
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder posts(List<Post> posts) {
      // checkForNulls rejects a list holding null elements before it reaches the builder.
      this.posts = checkForNulls(posts);
      return this;
    }

    @Override
    public PostBestResponse build() {
      checkRequiredFields();
      return new PostBestResponse(this);
    }
  }
}
