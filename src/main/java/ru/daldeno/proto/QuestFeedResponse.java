/*
 * Holds a required Status, a repeated list of FeedUnit, an optional uint32 count and an optional
 * string key as an immutable Wire protobuf message. The Builder gathers the fields, and feed()
 * rejects a list that holds a null element as it is set. build() throws while status is null, then
 * the constructor freezes feed into an immutable copy. equals and hashCode walk the four fields in
 * declaration order, and the hash is cached.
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

public final class QuestFeedResponse extends Message {

  /**
   * None of these defaults is filled in by the constructor, so an unset field stays null.
   */
  public static final String DEFAULT_KEY = "";
  public static final List<FeedUnit> DEFAULT_FEED = Collections.emptyList();
  public static final Integer DEFAULT_COUNT = 0;


  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;


  @ProtoField(label = REPEATED, tag = 2)
  public final List<FeedUnit> feed;


  @ProtoField(tag = 3, type = UINT32)
  public final Integer count;


  @ProtoField(tag = 4, type = STRING)
  public final String key;

  private QuestFeedResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.feed = immutableCopyOf(builder.feed);
    this.count = builder.count;
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestFeedResponse)) return false;
    QuestFeedResponse o = (QuestFeedResponse) other;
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
      // The 1 used for a null feed equals the hash of an empty list, so the two collide, and only
      // equals() separates them.
      result = result * 37 + (feed != null ? feed.hashCode() : 1);
      result = result * 37 + (count != null ? count.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestFeedResponse> {

    public Status status;
    public List<FeedUnit> feed;
    public Integer count;
    public String key;

    public Builder() {
    }

    public Builder(QuestFeedResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      // The builder gets its own copy of feed, so adding to it cannot change the source message's
      // immutable list.
      this.feed = copyOf(message.feed);
      this.count = message.count;
      this.key = message.key;
    }


    public Builder status(Status status) {
      this.status = status;
      return this;
    }


    public Builder feed(List<FeedUnit> feed) {
      // checkForNulls fails here, at the point of setting, when any element is null, rather than
      // letting the null reach the message.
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
    public QuestFeedResponse build() {
      // This throws while status is unset, even when feed, count and key are filled.
      checkRequiredFields();
      return new QuestFeedResponse(this);
    }
  }
}
