/*
 * Wire protobuf message holding a required status, an optional unsigned walk_id and an optional
 * nested Walk. The builder collects values through chained setters, build() checks that status is
 * set, and the private constructor copies them into final fields. Equality compares all three
 * fields, and the hash is computed once and cached.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Walk;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ActiveWalkResponse extends Message {

    /**
     * The value to assume for walk_id when it is null; an unset field is left null, not filled
     * with this.
     */
    public static final Integer DEFAULT_WALK_ID = 0;

    @ProtoField(tag = 1, label = REQUIRED)
    public final Status status;

    @ProtoField(tag = 2, type = UINT32)
    public final Integer walk_id;

    @ProtoField(tag = 3)
    public final Walk walk;

    private ActiveWalkResponse(Builder builder) {
        super(builder);
        this.status = builder.status;
        this.walk_id = builder.walk_id;
        this.walk = builder.walk;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ActiveWalkResponse)) return false;
        ActiveWalkResponse other = (ActiveWalkResponse) o;
        return equals(status, other.status)
                && equals(walk_id, other.walk_id)
                && equals(walk, other.walk);
    }

    @Override
    public int hashCode() {
        // hashCode is the cache inherited from Message, with 0 meaning not yet computed; null
        // status, walk_id 5 and null walk give 0, then 5, then 185. A result that is itself 0 is
        // recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = status != null ? status.hashCode() : 0;
            result = result * 37 + (walk_id != null ? walk_id.hashCode() : 0);
            result = result * 37 + (walk != null ? walk.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ActiveWalkResponse> {

        public Status status;
        public Integer walk_id;
        public Walk walk;

        public Builder() {
        }

        public Builder(ActiveWalkResponse message) {
            super(message);
            // A null message yields an empty builder instead of failing.
            if (message == null) return;
            this.status = message.status;
            this.walk_id = message.walk_id;
            this.walk = message.walk;
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder walk_id(Integer walk_id) {
            this.walk_id = walk_id;
            return this;
        }

        public Builder walk(Walk walk) {
            this.walk = walk;
            return this;
        }

        @Override
        public ActiveWalkResponse build() {
            // Throws if status was never set, so every built response has one.
            checkRequiredFields();
            return new ActiveWalkResponse(this);
        }
    }
}
