/*
 * Field-less Wire protobuf logout request: every instance equals every other, and the Builder
 * serves only to produce one.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;

public final class UserLogoutRequest extends Message {

    private UserLogoutRequest( UserLogoutRequest.Builder builder ) {
        super( builder );
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;

        return o instanceof UserLogoutRequest;
    }

    @Override
    public int hashCode() {
        // The constant 0 is consistent with equals, since all instances are equal.
        return 0;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserLogoutRequest> {
        public Builder() {}

        public Builder( final UserLogoutRequest message ) {
            // No null check follows because there are no fields to copy.
            super( message );
        }

        @Override
        public UserLogoutRequest build() {
            return new UserLogoutRequest( this );
        }
    }
}
