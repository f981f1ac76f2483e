/*
 * Wire protobuf response carrying a required Status and a repeated list of User entries. A Builder
 * collects both, checking the user list for null elements when it is set and checking for a
 * missing status at build(). The private constructor then stores the list through immutableCopyOf.
 * equals and the lazily cached hashCode cover status and users, in that order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.User;

public final class UserListResponse extends Message {

    /**
     * Default for readers of an absent list; build() does not substitute it.
     */
    public static final List< User > DEFAULT_USERS = Collections.emptyList();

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
    public final List< User > users;

    private UserListResponse( UserListResponse.Builder builder ) {
        super( builder );
        this.status = builder.status;
        this.users  = immutableCopyOf( builder.users );
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserListResponse ) )
            return false;

        final UserListResponse that = (UserListResponse) o;
        return equals( this.status, that.status )
                && equals( this.users, that.users );
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if( result == 0 ) {
            result = status != null
                    ? status.hashCode()
                    : 0;
            // A null users list adds 1 instead of 0, the same rule the other list-bearing messages
            // here use.
            result = result * 37 + ( users != null
                    ? users.hashCode()
                    : 1 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserListResponse> {
        public Status       status;
        public List< User > users;

        public Builder() {}

        public Builder( final UserListResponse message ) {
            super( message );
            if( message == null ) return;
            this.status = message.status;
            // The list goes through copyOf, while status is shared by reference.
            this.users  = copyOf( message.users );
        }

        public UserListResponse.Builder status( final Status status ) {
            this.status = status;
            return this;
        }

        public UserListResponse.Builder users( final List< User > users ) {
            this.users = checkForNulls( users );
            return this;
        }

        @Override
        public UserListResponse build() {
            // An empty user list is allowed; only a null status fails here.
            checkRequiredFields();
            return new UserListResponse( this );
        }
    }
}
