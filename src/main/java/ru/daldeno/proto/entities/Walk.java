/*
 * Immutable Wire message whose Builder must set eight REQUIRED fields (id, user_id, both
 * timestamps, both Geo points and the two quest counters) before build() succeeds; four other
 * scalars are optional and quests is repeated. build() first checks the required fields, then the
 * private constructor copies each value and turns the quests list into an unmodifiable copy, so
 * later edits to the builder's list do not reach the message. equals and hashCode cover all
 * thirteen fields in declaration order.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Walk extends Message {

    /**
     * The constructor does not apply these constants, so an unset optional field stays null; they
     * are fallbacks a reader can use for unset fields.
     */
    public static final Integer DEFAULT_ID = 0;
    public static final Integer DEFAULT_USER_ID = 0;
    public static final Integer DEFAULT_CREATED_AT = 0;
    public static final Integer DEFAULT_UPDATED_AT = 0;
    public static final Integer DEFAULT_QUESTS_COUNT = 0;
    public static final Integer DEFAULT_QUESTS_COMPLETED = 0;
    public static final List<Quest> DEFAULT_QUESTS = Collections.emptyList();
    public static final Integer DEFAULT_COMPLETED_AT = 0;
    public static final Boolean DEFAULT_ACTIVE = false;
    public static final Integer DEFAULT_DISTANCE = 0;
    public static final Integer DEFAULT_EXPIRES_AT = 0;

    /**
     * Label.REQUIRED is enforced only in Builder.build() through checkRequiredFields; the public
     * Builder fields and setters accept null freely until then.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer id;

    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT32)
    public final Integer user_id;

    /**
     * FIXED32 timestamps take four bytes each; the Integer is signed, so a stored value above
     * 2147483647 reads back as negative.
     */
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.FIXED32)
    public final Integer created_at;

    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.FIXED32)
    public final Integer updated_at;

    @ProtoField(label = Label.REQUIRED, tag = 5)
    public final Geo from_point;

    @ProtoField(label = Label.REQUIRED, tag = 6)
    public final Geo to_point;

    /**
     * quests_count and quests_completed travel as separate numbers; nothing here checks them
     * against quests.size() or against each other, so they can disagree with the list.
     */
    @ProtoField(label = Label.REQUIRED, tag = 7, type = Datatype.UINT32)
    public final Integer quests_count;

    @ProtoField(label = Label.REQUIRED, tag = 8, type = Datatype.UINT32)
    public final Integer quests_completed;

    /**
     * Repeated field: each Quest is written as its own tagged entry, and list order is the order
     * on the wire.
     */
    @ProtoField(label = Label.REPEATED, tag = 9)
    public final List<Quest> quests;

    @ProtoField(tag = 10, type = Datatype.FIXED32)
    public final Integer completed_at;

    /**
     * An unset active stays null rather than DEFAULT_ACTIVE, so a reader must treat null and false
     * separately or fall back to the constant.
     */
    @ProtoField(tag = 11, type = Datatype.BOOL)
    public final Boolean active;

    @ProtoField(tag = 12, type = Datatype.UINT32)
    public final Integer distance;

    @ProtoField(tag = 13, type = Datatype.FIXED32)
    public final Integer expires_at;

    private Walk(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.user_id = builder.user_id;
        this.created_at = builder.created_at;
        this.updated_at = builder.updated_at;
        this.from_point = builder.from_point;
        this.to_point = builder.to_point;
        this.quests_count = builder.quests_count;
        this.quests_completed = builder.quests_completed;
        // immutableCopyOf gives the message its own unmodifiable list, so changing builder.quests
        // after build() does not alter this Walk.
        this.quests = immutableCopyOf(builder.quests);
        this.completed_at = builder.completed_at;
        this.active = builder.active;
        this.distance = builder.distance;
        this.expires_at = builder.expires_at;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Walk)) return false;
        Walk o = (Walk) other;
        return equals(this.id, o.id)
                && equals(this.user_id, o.user_id)
                && equals(this.created_at, o.created_at)
                && equals(this.updated_at, o.updated_at)
                && equals(this.from_point, o.from_point)
                && equals(this.to_point, o.to_point)
                && equals(this.quests_count, o.quests_count)
                && equals(this.quests_completed, o.quests_completed)
                && equals(this.quests, o.quests)
                && equals(this.completed_at, o.completed_at)
                && equals(this.active, o.active)
                && equals(this.distance, o.distance)
                && equals(this.expires_at, o.expires_at);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, and 0 there is treated as not yet
        // computed. Each step is result times 37 plus the next field's hash: with id = 1 and
        // user_id = 2 the first two steps give 1·37 + 2 = 39, and eleven more multiplications by
        // 37 follow, wrapping in int.
        int result = hashCode;
        if (result == 0) {
            result = (id != null ? id.hashCode() : 0);
            result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
            result = result * 37 + (created_at != null ? created_at.hashCode() : 0);
            result = result * 37 + (updated_at != null ? updated_at.hashCode() : 0);
            result = result * 37 + (from_point != null ? from_point.hashCode() : 0);
            result = result * 37 + (to_point != null ? to_point.hashCode() : 0);
            result = result * 37 + (quests_count != null ? quests_count.hashCode() : 0);
            result = result * 37 + (quests_completed != null ? quests_completed.hashCode() : 0);
            // Unlike the other fields, a null quests list adds 1 rather than 0 to the hash.
            result = result * 37 + (quests != null ? quests.hashCode() : 1);
            result = result * 37 + (completed_at != null ? completed_at.hashCode() : 0);
            result = result * 37 + (active != null ? active.hashCode() : 0);
            result = result * 37 + (distance != null ? distance.hashCode() : 0);
            result = result * 37 + (expires_at != null ? expires_at.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Walk> {

        public Integer id;
        public Integer user_id;
        public Integer created_at;
        public Integer updated_at;
        public Geo from_point;
        public Geo to_point;
        public Integer quests_count;
        public Integer quests_completed;
        public List<Quest> quests;
        public Integer completed_at;
        public Boolean active;
        public Integer distance;
        public Integer expires_at;

        public Builder() {
        }

        /**
         * A null message leaves an empty builder. copyOf gives the builder its own list, so adding
         * quests here does not touch the source message; Geo references are shared.
         */
        public Builder(Walk message) {
            super(message);
            if (message == null) return;
            this.id = message.id;
            this.user_id = message.user_id;
            this.created_at = message.created_at;
            this.updated_at = message.updated_at;
            this.from_point = message.from_point;
            this.to_point = message.to_point;
            this.quests_count = message.quests_count;
            this.quests_completed = message.quests_completed;
            this.quests = copyOf(message.quests);
            this.completed_at = message.completed_at;
            this.active = message.active;
            this.distance = message.distance;
            this.expires_at = message.expires_at;
        }

        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        public Builder user_id(Integer user_id) {
            this.user_id = user_id;
            return this;
        }

        public Builder created_at(Integer created_at) {
            this.created_at = created_at;
            return this;
        }

        public Builder updated_at(Integer updated_at) {
            this.updated_at = updated_at;
            return this;
        }

        public Builder from_point(Geo from_point) {
            this.from_point = from_point;
            return this;
        }

        public Builder to_point(Geo to_point) {
            this.to_point = to_point;
            return this;
        }

        public Builder quests_count(Integer quests_count) {
            this.quests_count = quests_count;
            return this;
        }

        public Builder quests_completed(Integer quests_completed) {
            this.quests_completed = quests_completed;
            return this;
        }

        /**
         * checkForNulls rejects a list holding a null Quest when it is set, not later at build()
         * or encoding.
         */
        public Builder quests(List<Quest> quests) {
            this.quests = checkForNulls(quests);
            return this;
        }

        public Builder completed_at(Integer completed_at) {
            this.completed_at = completed_at;
            return this;
        }

        public Builder active(Boolean active) {
            this.active = active;
            return this;
        }

        public Builder distance(Integer distance) {
            this.distance = distance;
            return this;
        }

        public Builder expires_at(Integer expires_at) {
            this.expires_at = expires_at;
            return this;
        }

        @Override
        public Walk build() {
            // Throws before any Walk exists if a REQUIRED field is still null, e.g. a builder with
            // everything set except updated_at fails here.
            checkRequiredFields();
            return new Walk(this);
        }
    }
}
