/*
 * Models a command on a single post as an immutable protocol-buffer message: a required command
 * enum, a required post and an optional fetch descriptor. The nested Builder gathers the three
 * values. build checks that command and post are both set, and the private constructor then stores
 * the same objects. equals and the cached hashCode cover all three fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.Post;
import ru.daldeno.proto.entities.PostFetch;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PostRequest extends Message {

  /**
   * The constructor and build never apply this default, so a builder with no command set still
   * fails build; it only serves as a fallback for an absent command.
   */
  public static final Command DEFAULT_COMMAND = Command.COMMAND_RETRIEVE;

  @ProtoField(label = REQUIRED, tag = 1, type = ENUM)
  public final Command command;

  /**
   * post with data
   */
  @ProtoField(label = REQUIRED, tag = 2)
  public final Post post;

  /**
   * used for fetch full post object with relations
   */
  @ProtoField(tag = 3)
  public final PostFetch fetch;

  private PostRequest(Builder builder) {
    super(builder);
    this.command = builder.command;
    this.post = builder.post;
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostRequest)) return false;
    PostRequest o = (PostRequest) other;
    return equals(command, o.command)
        && equals(post, o.post)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash starts from command, then post and fetch each fold in with factor 37, with null
      // parts counting as 0. The value is stored so later calls return it directly.
      result = command != null ? command.hashCode() : 0;
      result = result * 37 + (post != null ? post.hashCode() : 0);
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostRequest> {

    public Command command;

    public Post post;

    public PostFetch fetch;

    public Builder() {
    }

    /**
     * Takes every field of an existing request so it can be changed and rebuilt; a null argument
     * leaves all three fields null.
     */
    public Builder(PostRequest message) {
      super(message);
      if (message == null) return;
      this.command = message.command;
      this.post = message.post;
      this.fetch = message.fetch;
    }

    public Builder command(Command command) {
      this.command = command;
      return this;
    }

    /**
     * post with data
     */
    public Builder post(Post post) {
      this.post = post;
      return this;
    }

    /**
     * used for fetch full post object with relations
     */
    public Builder fetch(PostFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public PostRequest build() {
      // command and post are both REQUIRED, so leaving either null makes build fail; fetch may
      // stay null.
      checkRequiredFields();
      return new PostRequest(this);
    }
  }
}
