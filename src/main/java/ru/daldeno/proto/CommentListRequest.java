/*
 * Wire protobuf message carrying a repeated list of unsigned ids and an optional nested
 * CommentFetch. Neither field is required, so build() does no required-field check. The
 * constructor keeps a read-only copy of ids, and equals and the cached hash cover both fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.CommentFetch;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class CommentListRequest extends Message {

    public static final List<Integer> DEFAULT_IDS = Collections.emptyList();

    /**
     * Labelled REPEATED rather than PACKED, so each id is written with its own field key.
     */
    @ProtoField(tag = 1, type = UINT32, label = REPEATED)
    public final List<Integer> ids;

    @ProtoField(tag = 2)
    public final CommentFetch fetch;

    private CommentListRequest(Builder builder) {
        super(builder);
        this.ids = immutableCopyOf(builder.ids);
        this.fetch = builder.fetch;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CommentListRequest)) return false;
        CommentListRequest other = (CommentListRequest) o;
        return equals(ids, other.ids)
                && equals(fetch, other.fetch);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // List hash first, then fetch: ids [5] hashes to 31 + 5 = 36, and with no fetch the
            // result is 36 * 37 = 1332; a null ids list starts from 1.
            result = ids != null ? ids.hashCode() : 1;
            result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<CommentListRequest> {

        public List<Integer> ids;
        public CommentFetch fetch;

        public Builder() {
        }

        public Builder(CommentListRequest message) {
            super(message);
            if (message == null) return;
            this.ids = copyOf(message.ids);
            this.fetch = message.fetch;
        }

        public Builder ids(List<Integer> ids) {
            // Rejects a list that contains a null id.
            this.ids = checkForNulls(ids);
            return this;
        }

        public Builder fetch(CommentFetch fetch) {
            this.fetch = fetch;
            return this;
        }

        @Override
        public CommentListRequest build() {
            return new CommentListRequest(this);
        }
    }
}
