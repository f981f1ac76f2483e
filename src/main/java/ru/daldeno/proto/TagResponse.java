/*
 * Immutable Wire message that answers a tag request with a required Status and an optional Tag.
 * The Builder sets both fields, build() verifies status, and the private constructor copies them
 * into the final fields that equals and hashCode compare.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Tag;

public final class TagResponse extends Message {

  @ProtoField(label = Label.REQUIRED, tag = 1)
  public final Status status;

  /**
   * This may be null in a built response; only status is checked at build time.
   */
  @ProtoField(tag = 2)
  public final Tag tag;

  private TagResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.tag = builder.tag;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TagResponse)) return false;
    TagResponse o = (TagResponse) other;
    return equals(status, o.status)
        && equals(tag, o.tag);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (tag != null ? tag.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TagResponse> {

    public Status status;

    public Tag tag;

    public Builder() {
    }

    /**
     * A null source gives an empty builder; otherwise both references are shared with the source
     * message.
     */
    public Builder(TagResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.tag = message.tag;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder tag(Tag tag) {
      this.tag = tag;
      return this;
    }

    @Override
    public TagResponse build() {
      checkRequiredFields();
      return new TagResponse(this);
    }
  }
}
