/*
 * Wire protobuf message reporting that a required user has a required unsigned count of new
 * events. Values are set through the Builder, whose build() runs the required-field check before
 * the private constructor takes both references. Equality and the cached hash are computed over
 * user and count.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.User;

public final class UserHasNewEvents extends Message {

    public static final Integer DEFAULT_COUNT = 0;

    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 1
    )
    public final User user;

    /**
     * UINT32 held in a Java Integer, so counts above 2147483647 show up negative. A count of 0 is
     * a non-null value and passes the required check.
     */
    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 2,
            type  = Message.Datatype.UINT32
    )
    public final Integer count;

    private UserHasNewEvents( UserHasNewEvents.Builder builder ) {
        super( builder );
        this.user  = builder.user;
        this.count = builder.count;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserHasNewEvents ) ) return false;

        final UserHasNewEvents that = (UserHasNewEvents) o;
        return equals( this.user, that.user )
                && equals( this.count, that.count );
    }

    @Override
    public int hashCode() {
        // Example: user hash 10 and count 3 give 10 * 37 + 3 = 373, stored in the inherited
        // hashCode field for later calls.
        int result = hashCode;
        if( result == 0 ) {
            result = user != null
                    ? user.hashCode()
                    : 0;
            result = result * 37 + ( count != null
                    ? count.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserHasNewEvents> {
        public User    user;
        public Integer count;

        public Builder() {}

        /**
         * A null message leaves both fields null, so build() would then fail the required check.
         */
        public Builder( final UserHasNewEvents message ) {
            super( message );
            if( message == null ) return;
            this.user  = message.user;
            this.count = message.count;
        }

        public UserHasNewEvents.Builder user( final User user ) {
            this.user = user;
            return this;
        }

        public UserHasNewEvents.Builder count( final Integer count ) {
            this.count = count;
            return this;
        }

        @Override
        public UserHasNewEvents build() {
            checkRequiredFields();
            return new UserHasNewEvents( this );
        }
    }
}
