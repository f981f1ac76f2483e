/*
 * Immutable Wire message that requests a feed of posts for a tag, identified by tag title, with
 * Fetch paging and a string key. None of its three fields is required, so build() skips the
 * required-field check and any of them may be null.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;

public final class TagPostsFeedRequest extends Message {

  /**
   * The constructor applies neither default; an unset tag_title or key stays null.
   */
  public static final String DEFAULT_TAG_TITLE = "";

  public static final String DEFAULT_KEY = "";

  @ProtoField(tag = 1, type = Datatype.STRING)
  public final String tag_title;

  @ProtoField(tag = 2)
  public final Fetch paging;

  @ProtoField(tag = 3, type = Datatype.STRING)
  public final String key;

  private TagPostsFeedRequest(Builder builder) {
    super(builder);
    this.tag_title = builder.tag_title;
    this.paging = builder.paging;
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TagPostsFeedRequest)) return false;
    TagPostsFeedRequest o = (TagPostsFeedRequest) other;
    return equals(tag_title, o.tag_title)
        && equals(paging, o.paging)
        && equals(key, o.key);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example with only tag_title "a" set: "a".hashCode() is 97, then 97*37+0 = 3589, then
      // 3589*37+0 = 132793.
      result = tag_title != null ? tag_title.hashCode() : 0;
      result = result * 37 + (paging != null ? paging.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TagPostsFeedRequest> {

    public String tag_title;
    public Fetch paging;
    public String key;

    public Builder() {
    }

    /**
     * Copies the three references as they are, so paging is shared with the source message rather
     * than cloned.
     */
    public Builder(TagPostsFeedRequest message) {
      super(message);
      if (message == null) return;
      this.tag_title = message.tag_title;
      this.paging = message.paging;
      this.key = message.key;
    }

    public Builder tag_title(String tag_title) {
      this.tag_title = tag_title;
      return this;
    }

    public Builder paging(Fetch paging) {
      this.paging = paging;
      return this;
    }
    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public TagPostsFeedRequest build() {
      // No field is required, so build() goes straight to the constructor without calling
      // checkRequiredFields.
      return new TagPostsFeedRequest(this);
    }
  }
}
