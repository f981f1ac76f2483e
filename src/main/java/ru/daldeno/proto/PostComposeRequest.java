/*
 * Request message with four optional parts: a Post, an Item, a Media and a PostFetch. None is
 * required, so build does no check and simply passes the builder to the private constructor, which
 * copies each reference. equals and hashCode cover all four fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.proto.entities.Post;
import ru.daldeno.proto.entities.PostFetch;

public final class PostComposeRequest extends Message {

  @ProtoField(tag = 1)
  public final Post post;

  @ProtoField(tag = 2)
  public final Item item;

  @ProtoField(tag = 3)
  public final Media media;

  /**
   * fetch uses tag 16, leaving tags 4 through 15 free. Under protobuf encoding its key is 16<<3 =
   * 128 plus the wire type, which needs two varint bytes instead of the single byte used by tags 1
   * to 15.
   */
  @ProtoField(tag = 16)
  public final PostFetch fetch;

  private PostComposeRequest(Builder builder) {
    super(builder);
    this.post = builder.post;
    this.item = builder.item;
    this.media = builder.media;
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostComposeRequest)) return false;
    PostComposeRequest o = (PostComposeRequest) other;
    return equals(post, o.post)
        && equals(item, o.item)
        && equals(media, o.media)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With only item set, and item hash 3, the result is ((0*37+3)*37+0)*37+0 = 111.
      result = post != null ? post.hashCode() : 0;
      result = result * 37 + (item != null ? item.hashCode() : 0);
      result = result * 37 + (media != null ? media.hashCode() : 0);
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostComposeRequest> {

    public Post post;

    public Item item;

    public Media media;

    public PostFetch fetch;

    public Builder() {
    }

    public Builder(PostComposeRequest message) {
      super(message);
      if (message == null) return;
      this.post = message.post;
      this.item = message.item;
      this.media = message.media;
      this.fetch = message.fetch;
    }

    public Builder post(Post post) {
      this.post = post;
      return this;
    }

    public Builder item(Item item) {
      this.item = item;
      return this;
    }

    public Builder media(Media media) {
      this.media = media;
      return this;
    }

    public Builder fetch(PostFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public PostComposeRequest build() {
      // No field here has the REQUIRED label, so the builder may be built with every field null.
      return new PostComposeRequest(this);
    }
  }
}
