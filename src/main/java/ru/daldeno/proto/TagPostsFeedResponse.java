/*
 * Immutable Wire message that returns one page of a tag's post feed: a required Status, a repeated
 * list of FeedUnit entries, an unsigned count and a string key. The Builder gathers these, build()
 * checks that status is set, and the private constructor freezes feed with immutableCopyOf while
 * copying the other fields as they are. The copy constructor gives the builder its own feed list
 * through copyOf, so changes to it leave the source message unchanged.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.FeedUnit;

public final class TagPostsFeedResponse extends Message {

  public static final String DEFAULT_KEY = "";

  public static final List<FeedUnit> DEFAULT_FEED = Collections.emptyList();

  /**
   * Like the other DEFAULT_ constants, this is not applied by the constructor: an unset count or
   * key stays null.
   */
  public static final Integer DEFAULT_COUNT = 0;

  @ProtoField(label = Label.REQUIRED, tag = 1)
  public final Status status;

  @ProtoField(label = Label.REPEATED, tag = 2)
  public final List<FeedUnit> feed;

  /**
   * Declared as uint32 on the wire but held in a Java Integer, so values above 2147483647 read
   * back as negative numbers.
   */
  @ProtoField(tag = 3, type = Datatype.UINT32)
  public final Integer count;

  @ProtoField(tag = 4, type = Datatype.STRING)
  public final String key;

  private TagPostsFeedResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.feed = immutableCopyOf(builder.feed);
    this.count = builder.count;
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TagPostsFeedResponse)) return false;
    TagPostsFeedResponse o = (TagPostsFeedResponse) other;
    return equals(status, o.status)
        && equals(feed, o.feed)
        && equals(count, o.count)
        && equals(key, o.key);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null feed counts as 1, matching an empty list's List.hashCode, so empty and absent feeds
      // hash the same.
      result = result * 37 + (feed != null ? feed.hashCode() : 1);
      result = result * 37 + (count != null ? count.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TagPostsFeedResponse> {

    public Status status;
    public List<FeedUnit> feed;
    public Integer count;
    public String key;

    public Builder() {
    }

    public Builder(TagPostsFeedResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.feed = copyOf(message.feed);
      this.count = message.count;
      this.key = message.key;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder feed(List<FeedUnit> feed) {
      // checkForNulls refuses a list with null elements before it is stored.
      this.feed = checkForNulls(feed);
      return this;
    }

    public Builder count(Integer count) {
      this.count = count;
      return this;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public TagPostsFeedResponse build() {
      checkRequiredFields();
      return new TagPostsFeedResponse(this);
    }
  }
}
