/*
 * Wire protobuf logout response carrying only a required Status. The Builder sets it, and build()
 * fails while it is null. equals and the cached hashCode depend on that single field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserLogoutResponse extends Message {

    /**
     * Status of operation
     */
    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 1
    )
    public final Status status;

    private UserLogoutResponse( UserLogoutResponse.Builder builder ) {
        super( builder );
        this.status = builder.status;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserLogoutResponse ) )
            return false;

        // Casts directly, since the instanceof test above already ruled out other types and null.
        return equals( this.status, ( (UserLogoutResponse) o ).status );
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // A value of 0 marks an uncomputed hash, so a status whose hash is 0 is recomputed on each
        // call.
        if( result == 0 ) {
            result = status != null
                    ? status.hashCode()
                    : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserLogoutResponse> {
        public Status status;

        public Builder() {}

        public Builder( final UserLogoutResponse message ) {
            super( message );
            // A null message leaves status null, which build() then rejects.
            if( message == null ) return;
            this.status = message.status;
        }

        public UserLogoutResponse.Builder status( final Status status ) {
            this.status = status;
            return this;
        }

        @Override
        public UserLogoutResponse build() {
            checkRequiredFields();
            return new UserLogoutResponse( this );
        }
    }
}
