/*
 * Wire protobuf login request holding a required user and optional fetch options. The Builder's
 * chained setters collect both, and build() fails if the user is still null. The private
 * constructor then takes the two references, and equals and the lazily cached hashCode combine
 * user, then fetch.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.User;
import ru.daldeno.proto.entities.UserFetch;

public final class UserLoginRequest extends Message {

    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 1
    )
    public final User user;

    /**
     * Optional, so a request with a null fetch still builds and hashes that field as 0.
     */
    @ProtoField( tag = 2 )
    public final UserFetch fetch;

    private UserLoginRequest( UserLoginRequest.Builder builder ) {
        super( builder );
        this.user  = builder.user;
        this.fetch = builder.fetch;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserLoginRequest ) )
            return false;

        final UserLoginRequest that = (UserLoginRequest) o;
        return equals( this.user, that.user )
                && equals( this.fetch, that.fetch );
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field, with 0 meaning unset; user hash 4 and fetch hash
        // 9 give 4 * 37 + 9 = 157.
        int result = hashCode;
        if( result == 0 ) {
            result = user != null
                    ? user.hashCode()
                    : 0;
            result = result * 37 + ( fetch != null
                    ? fetch.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserLoginRequest> {
        public User     user;
        public UserFetch  fetch;

        public Builder() {}

        public Builder( final UserLoginRequest message ) {
            super( message );
            if( message == null ) return;
            this.user  = message.user;
            this.fetch = message.fetch;
        }

        public UserLoginRequest.Builder user( final User user ) {
            this.user = user;
            return this;
        }

        public UserLoginRequest.Builder fetch( final UserFetch fetch ) {
            this.fetch = fetch;
            return this;
        }

        @Override
        public UserLoginRequest build() {
            // Only user is REQUIRED; fetch may stay null.
            checkRequiredFields();
            return new UserLoginRequest( this );
        }
    }
}
