/*
 * Field-less Wire protobuf message: any two instances are equal, every hash code is 0, and the
 * Builder carries no data and only constructs it.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;

public final class ActiveWalkRequest extends Message {

    private ActiveWalkRequest(Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActiveWalkRequest;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public static final class Builder extends Message.Builder<ActiveWalkRequest> {

        public Builder() {
        }

        public Builder(ActiveWalkRequest message) {
            super(message);
        }

        @Override
        public ActiveWalkRequest build() {
            return new ActiveWalkRequest(this);
        }
    }
}
