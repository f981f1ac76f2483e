/*
 * Immutable Wire protobuf message: a Builder collects values, build() passes itself to the private
 * constructor, which copies each value into a final field, and equals and hashCode walk all ten
 * fields in the same order. It holds scalars, an Entity enum, nested User, Post and Comment
 * messages and three uint32 id fields. Nothing here ties a nested message to its id field or to
 * target, and no field is required, so any of them may be null.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Vote extends Message {

    /**
     * The constructor and Builder do not apply these constants: an unset field stays null, and
     * these are the values a reader can fall back to.
     */
    public static final Integer DEFAULT_ID = 0;
    public static final Integer DEFAULT_CREATED_AT = 0;
    public static final Integer DEFAULT_VALUE = 0;
    public static final Entity DEFAULT_TARGET = Entity.ENTITY_USER;
    public static final Integer DEFAULT_USER_ID = 0;
    public static final Integer DEFAULT_POST_ID = 0;
    public static final Integer DEFAULT_COMMENT_ID = 0;

    /**
     * Tag numbers fix the wire format, so renumbering a field breaks reading data written before;
     * tags 4, 6 to 15, 17 and 20 are free in this message.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer id;

    /**
     * FIXED32 always takes four bytes; the Java Integer is signed, so a stored value above
     * 2147483647 reads back as negative.
     */
    @ProtoField(tag = 2, type = Message.Datatype.FIXED32)
    public final Integer created_at;

    /**
     * SINT32 uses zigzag encoding so negative numbers stay short: -1 is written as 1, 1 as 2 and
     * -2 as 3.
     */
    @ProtoField(tag = 3, type = Message.Datatype.SINT32)
    public final Integer value;

    @ProtoField(tag = 5, type = Message.Datatype.ENUM)
    public final Entity target;

    @ProtoField(tag = 16)
    public final User user;

    @ProtoField(tag = 18)
    public final Post post;

    @ProtoField(tag = 19)
    public final Comment comment;

    @ProtoField(tag = 21, type = Message.Datatype.UINT32)
    public final Integer user_id;

    @ProtoField(tag = 22, type = Message.Datatype.UINT32)
    public final Integer post_id;

    @ProtoField(tag = 23, type = Message.Datatype.UINT32)
    public final Integer comment_id;

    /**
     * Reached only through Builder.build(); values are copied by reference, so the vote shares the
     * builder's User, Post and Comment objects.
     */
    private Vote(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.created_at = builder.created_at;
        this.value = builder.value;
        this.target = builder.target;
        this.user = builder.user;
        this.post = builder.post;
        this.comment = builder.comment;
        this.user_id = builder.user_id;
        this.post_id = builder.post_id;
        this.comment_id = builder.comment_id;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Vote)) return false;
        Vote o = (Vote) other;
        return equals(this.id, o.id)
                && equals(this.created_at, o.created_at)
                && equals(this.value, o.value)
                && equals(this.target, o.target)
                && equals(this.user, o.user)
                && equals(this.post, o.post)
                && equals(this.comment, o.comment)
                && equals(this.user_id, o.user_id)
                && equals(this.post_id, o.post_id)
                && equals(this.comment_id, o.comment_id);
    }

    @Override
    public int hashCode() {
        // The hashCode field inherited from Message caches the result, and 0 there means not yet
        // computed, so a vote that hashes to 0, such as an all-null one, is rehashed on every
        // call. Each step is result times 37 plus the next field's hash, with null adding 0: with
        // id = 1 and created_at = 2 the first two steps give 1·37 + 2 = 39, then eight more
        // multiplications follow, wrapping in int.
        int result = hashCode;
        if (result == 0) {
            result = (id != null ? id.hashCode() : 0);
            result = result * 37 + (created_at != null ? created_at.hashCode() : 0);
            result = result * 37 + (value != null ? value.hashCode() : 0);
            result = result * 37 + (target != null ? target.hashCode() : 0);
            result = result * 37 + (user != null ? user.hashCode() : 0);
            result = result * 37 + (post != null ? post.hashCode() : 0);
            result = result * 37 + (comment != null ? comment.hashCode() : 0);
            result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
            result = result * 37 + (post_id != null ? post_id.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Vote> {

        public Integer id;
        public Integer created_at;
        public Integer value;
        public Entity target;
        public User user;
        public Post post;
        public Comment comment;
        public Integer user_id;
        public Integer post_id;
        public Integer comment_id;

        public Builder() {
        }

        /**
         * A null message leaves an empty builder; the check follows super(...) because that call
         * must come first in a constructor.
         */
        public Builder(Vote message) {
            super(message);
            if (message == null) return;
            this.id = message.id;
            this.created_at = message.created_at;
            this.value = message.value;
            this.target = message.target;
            this.user = message.user;
            this.post = message.post;
            this.comment = message.comment;
            this.user_id = message.user_id;
            this.post_id = message.post_id;
            this.comment_id = message.comment_id;
        }

        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        public Builder created_at(Integer created_at) {
            this.created_at = created_at;
            return this;
        }

        public Builder value(Integer value) {
            this.value = value;
            return this;
        }

        public Builder target(Entity target) {
            this.target = target;
            return this;
        }

        public Builder user(User user) {
            this.user = user;
            return this;
        }

        public Builder post(Post post) {
            this.post = post;
            return this;
        }

        public Builder comment(Comment comment) {
            this.comment = comment;
            return this;
        }

        public Builder user_id(Integer user_id) {
            this.user_id = user_id;
            return this;
        }

        public Builder post_id(Integer post_id) {
            this.post_id = post_id;
            return this;
        }

        public Builder comment_id(Integer comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        /**
         * No required-field check runs, so this succeeds even with every field null, and each call
         * yields a new Vote from the builder's current values.
         */
        @Override
        public Vote build() {
            return new Vote(this);
        }
    }
}
