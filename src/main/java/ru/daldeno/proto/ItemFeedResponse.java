/*
 * Immutable reply to a feed request, holding a required status, a repeated list of FeedUnit
 * entries, an unsigned count of the resulting feed and a key, under tags 1 to 4. The Builder
 * rejects null list elements when feed() is called. build() then checks that status is set before
 * the constructor freezes the list into an immutable copy.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.FeedUnit;

public final class ItemFeedResponse extends Message {

    /**
     * These defaults are not applied by the constructor, so an unset count or key stays null in
     * the built message.
     */
    public static final String DEFAULT_KEY = "";
    public static final List<FeedUnit> DEFAULT_FEED = Collections.emptyList();
    public static final Integer DEFAULT_COUNT = 0;

    @ProtoField(tag = 1, label = Label.REQUIRED)
    public final Status status;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public final List<FeedUnit> feed;

    /**
     * Размер результирующего фида
     */
    @ProtoField(tag = 3, type = Datatype.UINT32)
    public final Integer count;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String key;

    private ItemFeedResponse(Builder builder) {
        super(builder);
        this.status = builder.status;
        // Taking a copy here means later changes to the builder's list, or to the list originally
        // passed to feed(), do not reach the built message.
        this.feed = immutableCopyOf(builder.feed);
        this.count = builder.count;
        this.key = builder.key;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemFeedResponse)) return false;
        ItemFeedResponse o = (ItemFeedResponse) other;
        return true
                && equals(status, o.status)
                && equals(feed, o.feed)
                && equals(count, o.count)
                && equals(key, o.key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = 0;
            result = result * 37 + ((status != null) ? status.hashCode() : 0);
            // A null list adds 1 rather than 0. An empty List also hashes to 1, so a null feed and
            // an empty feed contribute the same amount to the hash.
            result = result * 37 + ((feed != null) ? feed.hashCode() : 1);
            result = result * 37 + ((count != null) ? count.hashCode() : 0);
            result = result * 37 + ((key != null) ? key.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ItemFeedResponse> {

        public Status status;
        public List<FeedUnit> feed;
        public Integer count;
        public String key;

        public Builder() {
        }

        public Builder(ItemFeedResponse message) {
            super(message);
            if (message == null) return;
            this.status = message.status;
            // Gives the builder its own list, so editing it before a rebuild leaves the source
            // message's immutable list untouched.
            this.feed = copyOf(message.feed);
            this.count = message.count;
            this.key = message.key;
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder feed(List<FeedUnit> feed) {
            // Fails when the list contains a null element. The checked list is held until build()
            // copies it.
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
        public ItemFeedResponse build() {
            // Only status is required; feed, count and key may all be unset.
            checkRequiredFields();
            return new ItemFeedResponse(this);
        }
    }
}
