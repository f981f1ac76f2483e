/*
 * Immutable request for the posts of one item, identified by an unsigned 32-bit item id under tag
 * 1, with a PostFetch block under tag 2. Neither field is required, so build() constructs the
 * request directly and either field may be null in the result. Equality and hashing both cover the
 * two fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.PostFetch;

public final class ItemPostsRequest extends Message {

    /**
     * Not applied by the builder or the constructor; an unset item_id stays null.
     */
    public static final Integer DEFAULT_ITEM_ID = 0;

    /**
     * Идентификатор рабочей точки, для которой запрашиваем публикации
     */
    @ProtoField(tag = 1, type = Datatype.UINT32)
    public final Integer item_id;

    @ProtoField(tag = 2)
    public final PostFetch fetch;

    private ItemPostsRequest(Builder builder) {
        super(builder);
        this.item_id = builder.item_id;
        this.fetch = builder.fetch;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemPostsRequest)) return false;
        ItemPostsRequest o = (ItemPostsRequest) other;
        return true
                && equals(item_id, o.item_id)
                && equals(fetch, o.fetch);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = 0;
            // The running total is multiplied by 37 before each field is added. For example,
            // item_id 12 with fetch null gives 12 after the first step and 444 after the second.
            result = result * 37 + ((item_id != null) ? item_id.hashCode() : 0);
            result = result * 37 + ((fetch != null) ? fetch.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ItemPostsRequest> {

        public Integer item_id;
        public PostFetch fetch;

        public Builder() {
        }

        /**
         * Copies both references so that the request can be adjusted and rebuilt. A null message
         * leaves both fields null.
         */
        public Builder(ItemPostsRequest message) {
            super(message);
            if (message == null) return;
            this.item_id = message.item_id;
            this.fetch = message.fetch;
        }

        public Builder item_id(Integer item_id) {
            this.item_id = item_id;
            return this;
        }

        public Builder fetch(PostFetch fetch) {
            this.fetch = fetch;
            return this;
        }

        @Override
        public ItemPostsRequest build() {
            // No required-field check runs here, so a request without an item_id still builds.
            return new ItemPostsRequest(this);
        }
    }
}
