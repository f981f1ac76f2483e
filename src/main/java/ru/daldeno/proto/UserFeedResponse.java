/*
 * Wire protobuf response carrying a required Status, a repeated list of FeedUnit entries, an
 * optional unsigned count and an optional key string. The Builder collects these values, and
 * build() rejects a missing status. The private constructor stores the feed through
 * immutableCopyOf, so the message's list is read-only, while the other fields are shared by
 * reference. A Builder made from an existing response lets a caller keep its values and change
 * only some of them.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.FeedUnit;

public final class UserFeedResponse extends Message {

    public static final String         DEFAULT_KEY   = "";
    /**
     * Defaults a reader falls back to for unset fields; the constructor never substitutes them for
     * null builder values.
     */
    public static final List< FeedUnit > DEFAULT_FEED  = Collections.emptyList();
    public static final Integer        DEFAULT_COUNT = 0;

    /**
     * Status of operation
     */
    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 1
    )
    public final Status status;

    @ProtoField(
            label = Message.Label.REPEATED,
            tag   = 2
    )
    public final List< FeedUnit > feed;

    /**
     * Declared UINT32 but held in a Java Integer, so values above 2147483647 appear negative.
     */
    @ProtoField(
            tag  = 3,
            type = Message.Datatype.UINT32
    )
    public final Integer count;

    @ProtoField(
            tag  = 4,
            type = Message.Datatype.STRING
    )
    public final String key;

    private UserFeedResponse( UserFeedResponse.Builder builder ) {
        super( builder );
        this.status = builder.status;
        this.feed   = immutableCopyOf( builder.feed );
        this.count  = builder.count;
        this.key    = builder.key;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserFeedResponse ) ) return false;

        final UserFeedResponse that = (UserFeedResponse) o;
        return equals( this.status, that.status )
                && equals( this.feed, that.feed )
                && equals( this.count, that.count )
                && equals( this.key, that.key );
    }

    @Override
    public int hashCode() {
        // Cached after first use; e.g. status hash 1, feed hash 2, count 0 (hash 0) and a null key
        // give ((1 * 37 + 2) * 37 + 0) * 37 + 0 = 53391.
        int result = hashCode;
        if( result == 0 ) {
            result = status != null
                    ? status.hashCode()
                    : 0;
            // A null list contributes 1 rather than the 0 used for the other fields.
            result = result * 37 + ( feed != null
                    ? feed.hashCode()
                    : 1 );
            result = result * 37 + ( count != null
                    ? count.hashCode()
                    : 0 );
            result = result * 37 + ( key != null
                    ? key.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserFeedResponse> {
        public Status    status;
        public List< FeedUnit > feed;
        public Integer   count;
        public String    key;

        public Builder() {}

        public Builder( final UserFeedResponse message ) {
            super( message );
            if( message == null ) return;
            this.status = message.status;
            this.feed   = copyOf( message.feed );
            this.count  = message.count;
            this.key    = message.key;
        }

        public UserFeedResponse.Builder status( final Status status ) {
            this.status = status;
            return this;
        }

        public UserFeedResponse.Builder feed( final List< FeedUnit > feed ) {
            // checkForNulls looks for null elements when the list is set, before build() is
            // reached.
            this.feed = checkForNulls( feed );
            return this;
        }

        public UserFeedResponse.Builder count( final Integer count ) {
            this.count = count;
            return this;
        }

        public UserFeedResponse.Builder key( final String key ) {
            this.key = key;
            return this;
        }

        @Override
        public UserFeedResponse build() {
            // Only status is REQUIRED, so an empty or absent feed still builds.
            checkRequiredFields();
            return new UserFeedResponse( this );
        }
    }
}
