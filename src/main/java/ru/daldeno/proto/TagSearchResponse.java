/*
 * Immutable Wire message that returns tag search results: a required Status and a repeated list of
 * Tag entries. build() checks status, the private constructor freezes tags with immutableCopyOf,
 * and the copy constructor hands the builder a separate list through copyOf.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Tag;

public final class TagSearchResponse extends Message {

  /**
   * A shared empty list for readers to fall back on; Collections.emptyList() cannot be modified.
   */
  public static final List<Tag> DEFAULT_TAGS = Collections.emptyList();

  @ProtoField(label = Label.REQUIRED, tag = 1)
  public final Status status;

  @ProtoField(label = Label.REPEATED, tag = 2)
  public final List<Tag> tags;

  private TagSearchResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.tags = immutableCopyOf(builder.tags);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TagSearchResponse)) return false;
    TagSearchResponse o = (TagSearchResponse) other;
    return equals(status, o.status)
        && equals(tags, o.tags);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // Null tags add 1, the same as an empty list's hash; for example, a status hash s with no
      // tags gives s*37+1.
      result = result * 37 + (tags != null ? tags.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TagSearchResponse> {

    public Status status;

    public List<Tag> tags;

    public Builder() {
    }

    public Builder(TagSearchResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.tags = copyOf(message.tags);
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder tags(List<Tag> tags) {
      // A list containing null elements is rejected here by checkForNulls before it is stored.
      this.tags = checkForNulls(tags);
      return this;
    }

    @Override
    public TagSearchResponse build() {
      checkRequiredFields();
      return new TagSearchResponse(this);
    }
  }
}
