/*
 * Immutable Wire message holding three optional Fetch sub-messages under tags 1, 3 and 4. Its
 * Builder gathers them and build() passes itself to the private constructor, and equals and
 * hashCode cover all three fields in the same order. No field is required, so an empty VoteFetch
 * builds fine.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VoteFetch extends Message {

    /**
     * Tag 2 is unused; tag numbers fix the wire format, so renumbering a field breaks reading
     * older data.
     */
    @ProtoField(tag = 1)
    public final Fetch user;

    @ProtoField(tag = 3)
    public final Fetch post;

    @ProtoField(tag = 4)
    public final Fetch comment;

    private VoteFetch(Builder builder) {
        super(builder);
        this.user = builder.user;
        this.post = builder.post;
        this.comment = builder.comment;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof VoteFetch)) return false;
        VoteFetch o = (VoteFetch) other;
        return equals(this.user, o.user)
                && equals(this.post, o.post)
                && equals(this.comment, o.comment);
    }

    @Override
    public int hashCode() {
        // An all-null message hashes to 0, which is also the not-yet-cached marker, so its hash is
        // recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = (user != null ? user.hashCode() : 0);
            result = result * 37 + (post != null ? post.hashCode() : 0);
            result = result * 37 + (comment != null ? comment.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<VoteFetch> {

        public Fetch user;
        public Fetch post;
        public Fetch comment;

        public Builder() {
        }

        /**
         * A null message leaves an empty builder; the Fetch references are shared, not copied.
         */
        public Builder(VoteFetch message) {
            super(message);
            if (message == null) return;
            this.user = message.user;
            this.post = message.post;
            this.comment = message.comment;
        }

        public Builder user(Fetch user) {
            this.user = user;
            return this;
        }

        public Builder post(Fetch post) {
            this.post = post;
            return this;
        }

        public Builder comment(Fetch comment) {
            this.comment = comment;
            return this;
        }

        @Override
        public VoteFetch build() {
            return new VoteFetch(this);
        }
    }
}
