/*
 * Asks to attach or change a tag on a post, as an immutable protocol-buffer message with a
 * required unsigned post id and a required tag. The Builder takes both values, and build fails
 * unless both are set. equals and the cached hashCode compare the id and the tag together.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Tag;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PostTagRequest extends Message {

  /**
   * This is a fallback for an absent id that build does not apply, so id must still be set
   * explicitly.
   */
  public static final Integer DEFAULT_ID = 0;

  /**
   * post id
   */
  @ProtoField(label = REQUIRED, tag = 1, type = UINT32)
  public final Integer id;

  /**
   * Tag data to create or update
   */
  @ProtoField(label = REQUIRED, tag = 2)
  public final Tag tag;

  private PostTagRequest(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.tag = builder.tag;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostTagRequest)) return false;
    PostTagRequest o = (PostTagRequest) other;
    return equals(id, o.id)
        && equals(tag, o.tag);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For id 5 and tag null the hash is 5*37+0 = 185, which is cached for later calls.
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (tag != null ? tag.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostTagRequest> {

    public Integer id;

    public Tag tag;

    public Builder() {
    }

    public Builder(PostTagRequest message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.tag = message.tag;
    }

    /**
     * post id
     */
    public Builder id(Integer id) {
      // The wire type is UINT32 but the value is held in a signed Integer, so ids above 2147483647
      // show up here as negative numbers.
      this.id = id;
      return this;
    }

    /**
     * Tag data to create or update
     */
    public Builder tag(Tag tag) {
      this.tag = tag;
      return this;
    }

    @Override
    public PostTagRequest build() {
      // A null id or a null tag fails this check.
      checkRequiredFields();
      return new PostTagRequest(this);
    }
  }
}
