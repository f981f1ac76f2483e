/*
 * Wire protobuf request naming users by a repeated list of unsigned ids, with optional fetch
 * options. The Builder checks the id list for null elements when it is set, and build() has no
 * required fields to check. The private constructor stores the list through immutableCopyOf.
 * Equality and the cached hash combine the id list and the fetch value.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.UserFetch;

public final class UserListRequest extends Message {

    /**
     * Empty-list default for readers; the builder does not put it in place of an unset ids list.
     */
    public static final List< Integer >  DEFAULT_IDS   = Collections.emptyList();

    @ProtoField(
            label = Message.Label.REPEATED,
            tag   = 1,
            type  = Message.Datatype.UINT32
    )
    public final List< Integer > ids;

    @ProtoField( tag = 2 )
    public final UserFetch fetch;

    private UserListRequest( UserListRequest.Builder builder ) {
        super( builder );
        this.ids   = immutableCopyOf( builder.ids );
        this.fetch = builder.fetch;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserListRequest ) )
            return false;

        final UserListRequest that = (UserListRequest) o;
        return equals( this.ids, that.ids )
                && equals( this.fetch, that.fetch );
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if( result == 0 ) {
            // A null list counts as 1 here, while a null fetch counts as 0. For example, ids [5]
            // has list hash 31 + 5 = 36, and with a null fetch the result is 36 * 37 = 1332.
            result = ids != null
                    ? ids.hashCode()
                    : 1;
            result = result * 37 + ( fetch != null
                    ? fetch.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserListRequest> {
        public List< Integer > ids;
        public UserFetch   fetch;

        public Builder() {}

        public Builder( final UserListRequest message ) {
            super( message );
            if( message == null ) return;
            this.ids   = copyOf( message.ids );
            this.fetch = message.fetch;
        }

        public UserListRequest.Builder ids( final List< Integer > ids ) {
            this.ids = checkForNulls( ids );
            return this;
        }

        public UserListRequest.Builder fetch( final UserFetch fetch ) {
            this.fetch = fetch;
            return this;
        }

        @Override
        public UserListRequest build() {
            return new UserListRequest( this );
        }
    }
}
