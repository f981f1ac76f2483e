/*
 * Immutable Wire protobuf event that attaches a required free-text string to a required user. The
 * Builder's chained setters fill both fields, and build() enforces that neither is null before
 * calling the private constructor. equals and a lazily cached hashCode compare and mix just those
 * two values in declaration order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.User;

public final class UserGenericEvent extends Message {

    /**
     * Default for readers of an unset text, never applied here. Because text is REQUIRED, an empty
     * string passes the check but null does not.
     */
    public static final String DEFAULT_TEXT = "";

    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 1
    )
    public final User user;

    @ProtoField(
            label = Message.Label.REQUIRED,
            tag   = 2,
            type  = Message.Datatype.STRING
    )
    public final String text;

    private UserGenericEvent( UserGenericEvent.Builder builder ) {
        super( builder );
        this.user = builder.user;
        this.text = builder.text;
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this )
            return true;
        if( !( o instanceof UserGenericEvent ) ) return false;

        final UserGenericEvent that = (UserGenericEvent) o;
        return equals( this.user, that.user )
                && equals( this.text, that.text );
    }

    @Override
    public int hashCode() {
        // A value of 0 marks an uncomputed hash, so a combination that really hashes to 0 is
        // recomputed on each call.
        int result = hashCode;
        if( result == 0 ) {
            result = user != null
                    ? user.hashCode()
                    : 0;
            result = result * 37 + ( text != null
                    ? text.hashCode()
                    : 0 );
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserGenericEvent> {
        public User   user;
        public String text;

        public Builder() {}

        public Builder( final UserGenericEvent message ) {
            super( message );
            if( message == null ) return;
            this.user = message.user;
            this.text = message.text;
        }

        public UserGenericEvent.Builder user( final User user ) {
            this.user = user;
            return this;
        }

        public UserGenericEvent.Builder text( final String text ) {
            this.text = text;
            return this;
        }

        @Override
        public UserGenericEvent build() {
            checkRequiredFields();
            return new UserGenericEvent( this );
        }
    }
}
