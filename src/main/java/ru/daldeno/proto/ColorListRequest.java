/*
 * Field-less Wire protobuf message; instances are all equal, the hash is always 0, and the Builder
 * only constructs it.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;

public final class ColorListRequest extends Message {

    private ColorListRequest(Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorListRequest;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public static final class Builder extends Message.Builder<ColorListRequest> {

        public Builder() {
        }

        public Builder(ColorListRequest message) {
            super(message);
        }

        @Override
        public ColorListRequest build() {
            return new ColorListRequest(this);
        }
    }
}
