/*
 * Paged result of an event feed, holding a required status (tag 1), repeated FeedUnit entries (tag
 * 2), an optional unsigned count (tag 3) and the search key returned to the caller (tag 4). The
 * Builder gathers these fields, and feed(...) refuses lists containing null elements. build()
 * demands a status, and the constructor freezes the feed into an unmodifiable copy. equals and
 * hashCode cover all four fields, and the hash is cached after first use.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.FeedUnit;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class EventFeedResponse extends Message {

  public static final String DEFAULT_KEY = "";
  /**
   * Shared empty fallback for readers of the feed. The constructor never reads this constant.
   */
  public static final List<FeedUnit> DEFAULT_FEED = Collections.emptyList();
  /**
   * (not required)
   */
  public static final Integer DEFAULT_COUNT = 0;
  /**
   * Response header.
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;
  @ProtoField(label = REPEATED, tag = 2)
  public final List<FeedUnit> feed;
  /**
   * (not required)
   */
  @ProtoField(tag = 3, type = UINT32)
  public final Integer count;
  /**
   * returnable 'key' in case it was sent in request
   */
  @ProtoField(tag = 4, type = STRING)
  public final String key;

  private EventFeedResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    // Copies the builder's list, so later edits to it leave this message unchanged.
    this.feed = immutableCopyOf(builder.feed);
    this.count = builder.count;
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof EventFeedResponse)) return false;
    EventFeedResponse o = (EventFeedResponse) other;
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
      // A null feed contributes 1 and the other null fields contribute 0. For example, status hash
      // 2, feed hash 3, count 0 and a null key give ((2*37+3)*37+0)*37+0 = 105413.
      result = result * 37 + (feed != null ? feed.hashCode() : 1);
      result = result * 37 + (count != null ? count.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<EventFeedResponse> {

    public Status status;
    public List<FeedUnit> feed;
    public Integer count;
    public String key;

    public Builder() {
    }

    public Builder(EventFeedResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      // The builder gets its own copy of the list, so edits here do not affect the source message.
      this.feed = copyOf(message.feed);
      this.count = message.count;
      this.key = message.key;
    }

    /**
     * Response header.
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder feed(List<FeedUnit> feed) {
      // Rejects a list that contains null elements.
      this.feed = checkForNulls(feed);
      return this;
    }

    /**
     * (not required)
     */
    public Builder count(Integer count) {
      this.count = count;
      return this;
    }

    /**
     * returnable 'key' in case it was sent in request
     */
    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public EventFeedResponse build() {
      // Throws if status is missing. The count and key fields may stay null.
      checkRequiredFields();
      return new EventFeedResponse(this);
    }
  }
}
