/*
 * Describes a request for posts as an immutable protocol-buffer message with a repeated list of
 * feed units and an optional fetch descriptor. The nested Builder collects both through chained
 * setters. build passes it straight to the private constructor with no required-field check, since
 * neither field is required. Equality compares both fields, and the hash is computed once and
 * cached.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.FeedUnit;
import ru.daldeno.proto.entities.PostFetch;

import static com.squareup.wire.Message.Label.REPEATED;

public final class PostListRequest extends Message {

  public static final List<FeedUnit> DEFAULT_UNITS = Collections.emptyList();

  /**
   * List of posts or posts from groups
   */
  @ProtoField(label = REPEATED, tag = 1)
  public final List<FeedUnit> units;

  @ProtoField(tag = 2)
  public final PostFetch fetch;

  private PostListRequest(Builder builder) {
    super(builder);
    // immutableCopyOf gives the message its own read-only list, so later changes made through the
    // builder do not reach a built request.
    this.units = immutableCopyOf(builder.units);
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostListRequest)) return false;
    PostListRequest o = (PostListRequest) other;
    return equals(units, o.units)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null list seeds the hash with 1, so units null and fetch null give 1*37+0 = 37, not 0,
      // and that value is cached.
      result = units != null ? units.hashCode() : 1;
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostListRequest> {

    public List<FeedUnit> units;

    public PostFetch fetch;

    public Builder() {
    }

    public Builder(PostListRequest message) {
      super(message);
      if (message == null) return;
      this.units = copyOf(message.units);
      this.fetch = message.fetch;
    }

    /**
     * List of posts or posts from groups
     */
    public Builder units(List<FeedUnit> units) {
      // checkForNulls rejects a list holding a null unit when it is passed through this setter;
      // writing the public units field skips the check.
      this.units = checkForNulls(units);
      return this;
    }

    public Builder fetch(PostFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public PostListRequest build() {
      // Both fields are optional, so an empty builder still produces a request with nothing set.
      return new PostListRequest(this);
    }
  }
}
