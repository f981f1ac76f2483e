/*
 * Immutable reply to a walk lookup, holding a required status under tag 1 and an optional Walk
 * under tag 2, built through the nested Builder. build() refuses to produce a response without a
 * status, while walk may stay null. Two responses are equal only when both fields are equal, and
 * the hash mixes the same two fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Walk;

public final class GetWalkResponse extends Message {

    @ProtoField(tag = 1, label = Label.REQUIRED)
    public final Status status;

    @ProtoField(tag = 2)
    public final Walk walk;

    private GetWalkResponse(Builder builder) {
        super(builder);
        this.status = builder.status;
        this.walk = builder.walk;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetWalkResponse)) return false;
        GetWalkResponse o = (GetWalkResponse) other;
        return true
                && equals(status, o.status)
                && equals(walk, o.walk);
    }

    @Override
    public int hashCode() {
        // Computed once and stored in the inherited hashCode field. A true result of 0 cannot be
        // told apart from not yet computed, so such a value is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = 0;
            // Fields fold in declaration order with multiplier 37. A status hash s and a walk hash
            // w give 37*s + w, and a null field adds 0.
            result = result * 37 + ((status != null) ? status.hashCode() : 0);
            result = result * 37 + ((walk != null) ? walk.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetWalkResponse> {

        public Status status;
        public Walk walk;

        public Builder() {
        }

        /**
         * Copies both references from an existing response so that one field can be changed and
         * the response rebuilt. A null message leaves the builder empty.
         */
        public Builder(GetWalkResponse message) {
            super(message);
            if (message == null) return;
            this.status = message.status;
            this.walk = message.walk;
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder walk(Walk walk) {
            this.walk = walk;
            return this;
        }

        @Override
        public GetWalkResponse build() {
            // Fails when status is null; walk is not checked and may be absent.
            checkRequiredFields();
            return new GetWalkResponse(this);
        }
    }
}
