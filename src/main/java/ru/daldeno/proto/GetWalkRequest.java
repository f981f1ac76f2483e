/*
 * Immutable request message that carries one required unsigned 32-bit walk id under tag 1 and is
 * assembled through its nested Builder. Because build() rejects a builder whose walk_id was never
 * set, every built instance holds a non-null id.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetWalkRequest extends Message {

    /**
     * Neither the builder nor the constructor applies this value, so an unset walk_id stays null
     * until build() rejects it.
     */
    public static final Integer DEFAULT_WALK_ID = 0;

    /**
     * Идентификатор маршрута.
     */
    @ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer walk_id;

    private GetWalkRequest(Builder builder) {
        super(builder);
        this.walk_id = builder.walk_id;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetWalkRequest)) return false;
        GetWalkRequest o = (GetWalkRequest) other;
        return true
                && equals(walk_id, o.walk_id);
    }

    @Override
    public int hashCode() {
        // The hash is kept in the inherited hashCode field, where 0 means not yet computed. A
        // walk_id of 7 gives 7. A walk_id of 0 hashes to 0, so it looks uncomputed and is
        // recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = 0
                    + ((walk_id != null) ? walk_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetWalkRequest> {

        public Integer walk_id;

        public Builder() {
        }

        public Builder(GetWalkRequest message) {
            super(message);
            if (message == null) return;
            this.walk_id = message.walk_id;
        }

        public Builder walk_id(Integer walk_id) {
            this.walk_id = walk_id;
            return this;
        }

        @Override
        public GetWalkRequest build() {
            // Fails before construction when the required walk_id is still null.
            checkRequiredFields();
            return new GetWalkRequest(this);
        }
    }
}
