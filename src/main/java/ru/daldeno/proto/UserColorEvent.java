/*
 * Immutable Wire protobuf message that pairs a required user with a required color. Instances are
 * made through the nested Builder, whose chained setters collect the two fields. Its build() then
 * runs Wire's required-field check and hands itself to the private constructor. Equality and the
 * lazily cached hash both cover just those two fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Color;
import ru.daldeno.proto.entities.User;

public final class UserColorEvent extends Message {

    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 1
    )
    public final User user;

    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 2
    )
    public final Color color;

    /**
     * Takes the builder's field references as they are, so calling the builder's setters after
     * build() does not change this instance.
     */
    private UserColorEvent( UserColorEvent.Builder builder ) {
        super( builder );
        this.user  = builder.user;
        this.color = builder.color;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserColorEvent ) ) return false;

        final UserColorEvent that = (UserColorEvent) o;
        return equals( this.user, that.user )
                && equals( this.color, that.color );
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed; e.g.
        // user hash 5 and color hash 3 give 5 * 37 + 3 = 188.
        int result = hashCode;
        if( result == 0 ) {
            result = user != null
                    ? user.hashCode()
                    : 0;
            result = result * 37 + ( color != null
                    ? color.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserColorEvent> {
        public User  user;
        public Color color;

        public Builder() {}

        public Builder( final UserColorEvent message ) {
            super( message );
            if( message == null ) return;
            this.user  = message.user;
            this.color = message.color;
        }

        public UserColorEvent.Builder user( final User user ) {
            this.user = user;
            return this;
        }

        public UserColorEvent.Builder color( final Color color ) {
            this.color = color;
            return this;
        }

        @Override
        public UserColorEvent build() {
            // Fails while user or color is still null, because both fields are marked REQUIRED.
            checkRequiredFields();
            return new UserColorEvent( this );
        }
    }
}
