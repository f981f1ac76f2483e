/*
 * Wire protobuf message returning a required status, a repeated list of FeedUnit entries, an
 * unsigned count and a key string. The builder rejects null list elements, build() requires
 * status, and the constructor stores a read-only copy of the list. Equals and the cached hash
 * cover all four fields.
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

public final class CommentFeedResponse extends Message {

    /**
     * Values to assume for the optional fields when they are null; DEFAULT_FEED is an immutable
     * empty list.
     */
    public static final String DEFAULT_KEY = "";
    public static final List<FeedUnit> DEFAULT_FEED = Collections.emptyList();
    public static final Integer DEFAULT_COUNT = 0;

    @ProtoField(tag = 1, label = REQUIRED)
    public final Status status;

    @ProtoField(tag = 2, label = REPEATED)
    public final List<FeedUnit> feed;

    /**
     * count is a field of its own, not derived from feed, so the two can differ.
     */
    @ProtoField(tag = 3, type = UINT32)
    public final Integer count;

    @ProtoField(tag = 4, type = STRING)
    public final String key;

    private CommentFeedResponse(Builder builder) {
        super(builder);
        this.status = builder.status;
        this.feed = immutableCopyOf(builder.feed);
        this.count = builder.count;
        this.key = builder.key;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CommentFeedResponse)) return false;
        CommentFeedResponse other = (CommentFeedResponse) o;
        return equals(status, other.status)
                && equals(feed, other.feed)
                && equals(count, other.count)
                && equals(key, other.key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = status != null ? status.hashCode() : 0;
            // A null feed adds 1: null status, empty feed, count 3 and null key give 0, 1, 40,
            // 1480.
            result = result * 37 + (feed != null ? feed.hashCode() : 1);
            result = result * 37 + (count != null ? count.hashCode() : 0);
            result = result * 37 + (key != null ? key.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<CommentFeedResponse> {

        public Status status;
        public List<FeedUnit> feed;
        public Integer count;
        public String key;

        public Builder() {
        }

        public Builder(CommentFeedResponse message) {
            super(message);
            if (message == null) return;
            this.status = message.status;
            // The builder gets its own list, so changes before the next build leave the source
            // message alone.
            this.feed = copyOf(message.feed);
            this.count = message.count;
            this.key = message.key;
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder feed(List<FeedUnit> feed) {
            // A list with a null element is rejected here rather than at build time.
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
        public CommentFeedResponse build() {
            // Throws while status is null.
            checkRequiredFields();
            return new CommentFeedResponse(this);
        }
    }
}
