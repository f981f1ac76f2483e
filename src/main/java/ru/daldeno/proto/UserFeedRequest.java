/*
 * Wire protobuf request message carrying an optional search string, optional paging data and an
 * optional key string. A caller fills a Builder through its chained setters and calls build().
 * Here build() performs no required-field check, so a request with every field null still builds.
 * equals and hashCode compare and mix the three fields in declaration order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;

public final class UserFeedRequest extends Message {

    /**
     * Defaults a reader falls back to for unset strings; the builder never applies them, so unset
     * fields stay null.
     */
    public static final String DEFAULT_SEARCH = "";
    public static final String DEFAULT_KEY    = "";

    @ProtoField(
            tag  = 1,
            type = Message.Datatype.STRING
    )
    public final String search;

    /**
     * Paging information
     */
    @ProtoField( tag = 16 )
    public final Fetch paging;

    @ProtoField(
            tag  = 17,
            type = Message.Datatype.STRING
    )
    public final String key;

    private UserFeedRequest( UserFeedRequest.Builder builder ) {
        super( builder );
        this.search = builder.search;
        this.paging = builder.paging;
        this.key    = builder.key;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserFeedRequest ) ) return false;

        final UserFeedRequest that = (UserFeedRequest) o;
        return equals( this.search, that.search )
                && equals( this.paging, that.paging )
                && equals( this.key, that.key );
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The value is cached after the first call. Each field is folded in as result * 37 + hash,
        // with null counting as 0, so search hash 2, a null paging and key hash 4 give (2 * 37 +
        // 0) * 37 + 4 = 2742.
        if( result == 0 ) {
            result = search != null
                    ? search.hashCode()
                    : 0;
            result = result * 37 + ( paging != null
                    ? paging.hashCode()
                    : 0 );
            result = result * 37 + ( key != null
                    ? key.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserFeedRequest> {
        public String search;
        public Fetch  paging;
        public String key;

        public Builder() {}

        public Builder( final UserFeedRequest message ) {
            super( message );
            if( message == null ) return;
            this.search = message.search;
            this.paging = message.paging;
            this.key    = message.key;
        }

        public UserFeedRequest.Builder search( final String search ) {
            this.search = search;
            return this;
        }

        public UserFeedRequest.Builder paging( final Fetch paging ) {
            this.paging = paging;
            return this;
        }

        public UserFeedRequest.Builder key( final String key ) {
            this.key = key;
            return this;
        }

        @Override
        public UserFeedRequest build() {
            return new UserFeedRequest( this );
        }
    }
}
