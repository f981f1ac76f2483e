/*
 * Wire protobuf message carrying a required status and a repeated list of Color entries. The
 * builder rejects null elements when the list is set, build() requires status, and the constructor
 * stores a read-only copy of the builder's list, so later builder edits cannot change the message.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Color;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ColorListResponse extends Message {

    /**
     * Immutable empty list to assume for colors when the field is null.
     */
    public static final List<Color> DEFAULT_COLORS = Collections.emptyList();

    @ProtoField(tag = 1, label = REQUIRED)
    public final Status status;

    @ProtoField(tag = 2, label = REPEATED)
    public final List<Color> colors;

    private ColorListResponse(Builder builder) {
        super(builder);
        this.status = builder.status;
        this.colors = immutableCopyOf(builder.colors);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ColorListResponse)) return false;
        ColorListResponse other = (ColorListResponse) o;
        return equals(status, other.status)
                && equals(colors, other.colors);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = status != null ? status.hashCode() : 0;
            // A null list adds 1, not 0, the same as an empty list: null status with an empty list
            // gives 0 * 37 + 1 = 1.
            result = result * 37 + (colors != null ? colors.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ColorListResponse> {

        public Status status;
        public List<Color> colors;

        public Builder() {
        }

        public Builder(ColorListResponse message) {
            super(message);
            if (message == null) return;
            this.status = message.status;
            // copyOf gives the builder its own list, so edits before the next build leave the
            // source message untouched.
            this.colors = copyOf(message.colors);
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder colors(List<Color> colors) {
            this.colors = checkForNulls(colors);
            return this;
        }

        @Override
        public ColorListResponse build() {
            checkRequiredFields();
            return new ColorListResponse(this);
        }
    }
}
