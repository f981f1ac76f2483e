/*
 * Wire protobuf message pairing a required status with a repeated list of Color entries, with the
 * same fields and tags as ColorListResponse. Setters chain on the builder, build() fails while
 * status is null, and the built message holds a read-only copy of the list and caches its hash.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Color;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ColorSetResponse extends Message {

    public static final List<Color> DEFAULT_COLORS = Collections.emptyList();

    @ProtoField(tag = 1, label = REQUIRED)
    public final Status status;

    @ProtoField(tag = 2, label = REPEATED)
    public final List<Color> colors;

    private ColorSetResponse(Builder builder) {
        super(builder);
        this.status = builder.status;
        // Copying here means later changes to the builder's list cannot reach this message.
        this.colors = immutableCopyOf(builder.colors);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ColorSetResponse)) return false;
        ColorSetResponse other = (ColorSetResponse) o;
        return equals(status, other.status)
                && equals(colors, other.colors);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = status != null ? status.hashCode() : 0;
            // Status first, then the list, with 1 for a null list: null status and a one-color
            // list whose element hashes to h give 31 + h.
            result = result * 37 + (colors != null ? colors.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ColorSetResponse> {

        public Status status;
        public List<Color> colors;

        public Builder() {
        }

        public Builder(ColorSetResponse message) {
            super(message);
            if (message == null) return;
            this.status = message.status;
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
        public ColorSetResponse build() {
            // Throws while status is null.
            checkRequiredFields();
            return new ColorSetResponse(this);
        }
    }
}
