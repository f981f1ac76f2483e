/*
 * Wire protobuf message with five optional query fields: a signed rating, a search string, an
 * unsigned post_id, a nested Fetch named paging and a key string. Nothing is required, so any
 * combination, including none, builds. Unset fields stay null, and the DEFAULT_ constants give the
 * values to assume in their place. Equality and the cached hash cover all five fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;

import static com.squareup.wire.Message.Datatype.SINT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;

public final class CommentFeedRequest extends Message {

    public static final String DEFAULT_SEARCH = "";
    public static final Integer DEFAULT_RATING = 0;
    public static final Integer DEFAULT_POST_ID = 0;
    public static final String DEFAULT_KEY = "";

    /**
     * SINT32 uses zigzag encoding, so small negative ratings stay short on the wire: -1 is written
     * as 1 and 1 as 2.
     */
    @ProtoField(tag = 1, type = SINT32)
    public final Integer rating;

    @ProtoField(tag = 2, type = STRING)
    public final String search;

    @ProtoField(tag = 3, type = UINT32)
    public final Integer post_id;

    /**
     * Tags 16 and 17 lie past the one-byte key range of 1 to 15, so paging and key each take a
     * two-byte field key when present.
     */
    @ProtoField(tag = 16)
    public final Fetch paging;

    @ProtoField(tag = 17, type = STRING)
    public final String key;

    private CommentFeedRequest(Builder builder) {
        super(builder);
        this.rating = builder.rating;
        this.search = builder.search;
        this.post_id = builder.post_id;
        this.paging = builder.paging;
        this.key = builder.key;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CommentFeedRequest)) return false;
        CommentFeedRequest other = (CommentFeedRequest) o;
        return equals(rating, other.rating)
                && equals(search, other.search)
                && equals(post_id, other.post_id)
                && equals(paging, other.paging)
                && equals(key, other.key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = rating != null ? rating.hashCode() : 0;
            result = result * 37 + (search != null ? search.hashCode() : 0);
            result = result * 37 + (post_id != null ? post_id.hashCode() : 0);
            result = result * 37 + (paging != null ? paging.hashCode() : 0);
            result = result * 37 + (key != null ? key.hashCode() : 0);
            // Fields fold in declaration order, multiplying by 37 at each step; with only post_id
            // 7 set the running value goes 0, 0, 7, 259, 9583.
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<CommentFeedRequest> {

        public Integer rating;
        public String search;
        public Integer post_id;
        public Fetch paging;
        public String key;

        public Builder() {
        }

        public Builder(CommentFeedRequest message) {
            super(message);
            // Builder copying a message; a null message leaves every field null.
            if (message == null) return;
            this.rating = message.rating;
            this.search = message.search;
            this.post_id = message.post_id;
            this.paging = message.paging;
            this.key = message.key;
        }

        public Builder rating(Integer rating) {
            this.rating = rating;
            return this;
        }

        public Builder search(String search) {
            this.search = search;
            return this;
        }

        public Builder post_id(Integer post_id) {
            this.post_id = post_id;
            return this;
        }

        public Builder paging(Fetch paging) {
            this.paging = paging;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        @Override
        public CommentFeedRequest build() {
            // No checkRequiredFields call, because no field here is required.
            return new CommentFeedRequest(this);
        }
    }
}
