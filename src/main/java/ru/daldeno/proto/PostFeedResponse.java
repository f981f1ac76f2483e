/*
 * Carries the reply to a feed request as an immutable protocol-buffer message: a required status,
 * a repeated list of feed units, an unsigned total count and a string key. Callers fill the nested
 * Builder through its chained setters, then call build. build refuses to go on while status is
 * null and passes the builder to the private constructor. Equality and hashing cover all four
 * fields, and the hash is kept in the inherited hashCode field after its first computation.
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

public final class PostFeedResponse extends Message {

  /**
   * A field left unset stays null after build; the constructor never applies these DEFAULT_
   * constants, so they are only fallbacks a reader of the message may substitute.
   */
  public static final String DEFAULT_KEY = "";

  public static final List<FeedUnit> DEFAULT_FEED = Collections.emptyList();

  public static final Integer DEFAULT_COUNT = 0;

  /**
   * Status for request
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;

  /**
   * List of posts or posts from groups with pagination
   */
  @ProtoField(label = REPEATED, tag = 2)
  public final List<FeedUnit> feed;

  /**
   * Total count of posts
   */
  @ProtoField(tag = 3, type = UINT32)
  public final Integer count;

  /**
   * unique key for unregistered client
   */
  @ProtoField(tag = 4, type = STRING)
  public final String key;

  private PostFeedResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    // The list goes through immutableCopyOf instead of being assigned directly, so the message
    // holds its own read-only list rather than the builder's.
    this.feed = immutableCopyOf(builder.feed);
    this.count = builder.count;
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostFeedResponse)) return false;
    PostFeedResponse o = (PostFeedResponse) other;
    return equals(status, o.status)
        && equals(feed, o.feed)
        && equals(count, o.count)
        && equals(key, o.key);
  }

  @Override
  public int hashCode() {
    // Zero marks a hash not yet computed, so a message whose real hash is 0 is rehashed on every
    // call.
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null list adds 1 instead of 0; for example status null, feed null, count 3 and key null
      // give ((0*37+1)*37+3)*37+0 = 1480.
      result = result * 37 + (feed != null ? feed.hashCode() : 1);
      result = result * 37 + (count != null ? count.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostFeedResponse> {

    public Status status;

    public List<FeedUnit> feed;

    public Integer count;

    public String key;

    public Builder() {
    }

    public Builder(PostFeedResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.feed = copyOf(message.feed);
      this.count = message.count;
      this.key = message.key;
    }

    /**
     * Status for request
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /**
     * List of posts or posts from groups with pagination
     */
    public Builder feed(List<FeedUnit> feed) {
      // checkForNulls rejects a list with a null element when it comes through this setter;
      // assigning the public feed field directly skips that check.
      this.feed = checkForNulls(feed);
      return this;
    }

    /**
     * Total count of posts
     */
    public Builder count(Integer count) {
      this.count = count;
      return this;
    }

    /**
     * unique key for unregistered client
     */
    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public PostFeedResponse build() {
      // status is the only REQUIRED field, so this check fails the build only when status was
      // never set.
      checkRequiredFields();
      return new PostFeedResponse(this);
    }
  }
}
