/*
 * Feed request message with an optional Type choosing the feed, a Fetch for paging, a Geo location
 * and two strings, key and lang. Nothing is required, so build does no check. The constructor
 * copies builder fields unchanged, leaving unset ones null instead of applying DEFAULT_TYPE,
 * DEFAULT_KEY or DEFAULT_LANG. equals and hashCode use all five fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;
import ru.daldeno.proto.entities.Geo;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;

public final class PostFeedRequest extends Message {

  /**
   * Wire numbers are not contiguous: getValue gives 0, 21, 22 and 23, so POST_FEED_RATING has
   * ordinal 2 but value 22. Code that maps numbers to constants must use getValue, not ordinal().
   */
  public enum Type implements ProtoEnum {
    POST_FEED_ALL(0),
    POST_FEED_QUIZ_HISTORY(21),
    POST_FEED_RATING(22),
    POST_FEED_QUIZ(23);

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    /**
     * Return the constant's value.
     */
    public int getValue() {
      return value;
    }
  }

  public static final Type DEFAULT_TYPE = Type.POST_FEED_ALL;
  public static final String DEFAULT_KEY = "";
  public static final String DEFAULT_LANG = "";

  /**
   * default: POST_FEED_ALL
   */
  @ProtoField(tag = 1, type = ENUM)
  public final Type type;

  @ProtoField(tag = 2)
  public final Fetch paging;

  @ProtoField(tag = 3)
  public final Geo location;

  @ProtoField(tag = 4, type = STRING)
  public final String key;

  @ProtoField(tag = 5, type = STRING)
  public final String lang;

  private PostFeedRequest(Builder builder) {
    super(builder);
    this.type = builder.type;
    this.paging = builder.paging;
    this.location = builder.location;
    this.key = builder.key;
    this.lang = builder.lang;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostFeedRequest)) return false;
    PostFeedRequest o = (PostFeedRequest) other;
    return equals(type, o.type)
        && equals(paging, o.paging)
        && equals(location, o.location)
        && equals(key, o.key)
        && equals(lang, o.lang);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Five terms fold in as result*37 plus each hash. With only lang set to "ru", the earlier
      // terms are 0, so the result is just its String hash, 114*31+117 = 3651.
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (paging != null ? paging.hashCode() : 0);
      result = result * 37 + (location != null ? location.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      result = result * 37 + (lang != null ? lang.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostFeedRequest> {

    public Type type;

    public Fetch paging;

    public Geo location;

    public String key;

    public String lang;

    public Builder() {
    }

    /**
     * Copies all five fields by reference, so the new builder shares the paging and location
     * objects with the source message.
     */
    public Builder(PostFeedRequest message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.paging = message.paging;
      this.location = message.location;
      this.key = message.key;
      this.lang = message.lang;
    }

    /**
     * default: POST_FEED_ALL
     */
    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder paging(Fetch paging) {
      this.paging = paging;
      return this;
    }

    public Builder location(Geo location) {
      this.location = location;
      return this;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder lang(String lang) {
      this.lang = lang;
      return this;
    }

    @Override
    public PostFeedRequest build() {
      // Builds even when every field is null, since no field carries the REQUIRED label.
      return new PostFeedRequest(this);
    }
  }
}
