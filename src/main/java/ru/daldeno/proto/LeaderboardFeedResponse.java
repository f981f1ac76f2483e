/*
 * Holds one page of a leaderboard feed as a Wire protobuf message: a required status, the repeated
 * feed entries, an optional count and the paging key. The Builder collects values, build checks
 * that status is present, and the private constructor copies them, with the feed list going
 * through immutableCopyOf. The key is meant to be sent back in LeaderboardFeedRequest to fetch the
 * next page, and a returned key with no feed entries marks the end of the data.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.FeedUnit;

public final class LeaderboardFeedResponse extends Message {

  public static final List<FeedUnit> DEFAULT_FEED = Collections.emptyList();

  /**
   * These DEFAULT_ constants are not applied by the constructor, so an unset count or key stays
   * null in the message and readers must fall back to them themselves.
   */
  public static final Integer DEFAULT_COUNT = 0;

  public static final String DEFAULT_KEY = "";

  /** код результата выполнения запроса **/
  @ProtoField(tag = 1, label = Message.Label.REQUIRED)
  public final Status status;

  /** записи выбранного списка рейтинга **/
  @ProtoField(tag = 2, label = Message.Label.REPEATED)
  public final List<FeedUnit> feed;

  /** Сколько всего материалов получено **/
  @ProtoField(tag = 3, type = Message.Datatype.UINT32)
  public final Integer count;

  /** @see ru.daldeno.proto.LeaderboardFeedRequest#key **/
  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String key;

  private LeaderboardFeedResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.feed = immutableCopyOf(builder.feed);
    // count is a uint32 on the wire but is held in a signed Integer, so values above 2147483647
    // read as negative.
    this.count = builder.count;
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LeaderboardFeedResponse)) return false;
    LeaderboardFeedResponse o = (LeaderboardFeedResponse) other;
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
      // A null feed contributes 1 and a null count or key 0; with all four fields null the hash
      // runs 0*37+1 = 1, then 1*37+0 = 37, then 37*37+0 = 1369.
      result = result * 37 + (feed != null ? feed.hashCode() : 1);
      result = result * 37 + (count != null ? count.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<LeaderboardFeedResponse> {

    public Status status;

    public List<FeedUnit> feed;

    public Integer count;

    public String key;

    public Builder() {
    }

    public Builder(LeaderboardFeedResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.feed = copyOf(message.feed);
      this.count = message.count;
      this.key = message.key;
    }

    /** код результата выполнения запроса **/
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /** записи выбранного списка рейтинга **/
    public Builder feed(List<FeedUnit> feed) {
      this.feed = checkForNulls(feed);
      return this;
    }

    /** Сколько всего материалов получено **/
    public Builder count(Integer count) {
      this.count = count;
      return this;
    }

    /** @see ru.daldeno.proto.LeaderboardFeedRequest#key **/
    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public LeaderboardFeedResponse build() {
      checkRequiredFields();
      return new LeaderboardFeedResponse(this);
    }
  }
}
