/*
 * Immutable Wire protobuf event pairing a required user with a required unsigned level. A Builder
 * gathers both through chained setters, and build() refuses to proceed while either is null. The
 * private constructor takes the two values over unchanged, and equals and the lazily cached
 * hashCode depend on these two fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.User;

public final class UserLevelEvent extends Message {

    /**
     * Level a reader sees when the field is unset; the builder does not fill it in, so build()
     * still needs an explicit level.
     */
    public static final Integer DEFAULT_LEVEL = 0;

    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 1
    )
    public final User user;

    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 2,
            type  = Message.Datatype.UINT32
    )
    public final Integer level;

    private UserLevelEvent( UserLevelEvent.Builder builder ) {
        super( builder );
        this.user  = builder.user;
        this.level = builder.level;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserLevelEvent ) ) return false;

        final UserLevelEvent that = (UserLevelEvent) o;
        return equals( this.user, that.user )
                && equals( this.level, that.level );
    }

    @Override
    public int hashCode() {
        // Computed once and kept in the inherited hashCode field; user hash 7 with level 2 yields
        // 7 * 37 + 2 = 261.
        int result = hashCode;
        if( result == 0 ) {
            result = user != null
                    ? user.hashCode()
                    : 0;
            result = result * 37 + ( level != null
                    ? level.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserLevelEvent> {
        public User    user;
        public Integer level;

        public Builder() {}

        /**
         * Starting from an existing event lets a caller change just the level and rebuild.
         */
        public Builder( final UserLevelEvent message ) {
            super( message );
            if( message == null ) return;
            this.user  = message.user;
            this.level = message.level;
        }

        public UserLevelEvent.Builder user( final User user ) {
            this.user = user;
            return this;
        }

        public UserLevelEvent.Builder level( final Integer level ) {
            this.level = level;
            return this;
        }

        @Override
        public UserLevelEvent build() {
            checkRequiredFields();
            return new UserLevelEvent( this );
        }
    }
}
