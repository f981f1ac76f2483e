/*
 * Wire protobuf message whose only field is a repeated list of Color entries. No field is
 * required, so build() skips the required-field check and even an empty builder builds. The
 * constructor keeps a read-only copy of the list, and the hash is cached after the first call.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Color;

import static com.squareup.wire.Message.Label.REPEATED;

public final class ColorSetRequest extends Message {

    public static final List<Color> DEFAULT_COLORS = Collections.emptyList();

    @ProtoField(tag = 1, label = REPEATED)
    public final List<Color> colors;

    private ColorSetRequest(Builder builder) {
        super(builder);
        this.colors = immutableCopyOf(builder.colors);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ColorSetRequest)) return false;
        ColorSetRequest other = (ColorSetRequest) o;
        return equals(colors, other.colors);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // With a single field the hash is the list's own hash: a one-color list whose element
            // hashes to h gives 31 + h, and a null list gives 1.
            result = colors != null ? colors.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ColorSetRequest> {

        public List<Color> colors;

        public Builder() {
        }

        public Builder(ColorSetRequest message) {
            super(message);
            if (message == null) return;
            this.colors = copyOf(message.colors);
        }

        public Builder colors(List<Color> colors) {
            // checkForNulls rejects a list with a null element here, before build is reached.
            this.colors = checkForNulls(colors);
            return this;
        }

        @Override
        public ColorSetRequest build() {
            return new ColorSetRequest(this);
        }
    }
}
