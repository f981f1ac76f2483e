/*
 * Wire protobuf login response with a required Status and an optional user. Builders fill both
 * fields through chained setters or by starting from an existing response, and build() fails when
 * status is null. equals, together with the lazily cached hashCode, compares and mixes status,
 * then user.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.User;

public final class UserLoginResponse extends Message {

    /**
     * Status of operation
     */
    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 1
    )
    public final Status status;

    /**
     * Not REQUIRED, so a response may be built with only a status and no user.
     */
    @ProtoField( tag = 2 )
    public final User user;

    private UserLoginResponse( UserLoginResponse.Builder builder ) {
        super( builder );
        this.status = builder.status;
        this.user   = builder.user;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserLoginResponse ) )
            return false;

        final UserLoginResponse that = (UserLoginResponse) o;
        return equals( this.status, that.status )
                && equals( this.user, that.user );
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Worked example: status hash 2 and a null user give 2 * 37 + 0 = 74, which is kept for
        // later calls in the inherited hashCode field.
        if( result == 0 ) {
            result = status != null
                    ? status.hashCode()
                    : 0;
            result = result * 37 + ( user != null
                    ? user.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserLoginResponse> {
        public Status status;
        public User   user;

        public Builder() {}

        public Builder( final UserLoginResponse message ) {
            super( message );
            // With a null message both fields stay null, and build() would then fail on status.
            if( message == null ) return;
            this.status = message.status;
            this.user   = message.user;
        }

        public UserLoginResponse.Builder status( final Status status ) {
            this.status = status;
            return this;
        }

        public UserLoginResponse.Builder user( final User user ) {
            this.user = user;
            return this;
        }

        @Override
        public UserLoginResponse build() {
            checkRequiredFields();
            return new UserLoginResponse( this );
        }
    }
}
