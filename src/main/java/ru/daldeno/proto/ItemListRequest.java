/*
 * Immutable request for items by id, with a repeated list of unsigned 32-bit ids under tag 1, an
 * ItemFetch block under tag 2 and a language code under tag 3. No field is required, so build()
 * only freezes the id list, and null elements are rejected when ids() is called. Equality compares
 * the id lists element by element in order, so the same ids in a different order make a different
 * request.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.ItemFetch;

public final class ItemListRequest extends Message {

    /**
     * Not applied by the constructor; an unset lang stays null.
     */
    public static final String DEFAULT_LANG = "";
    public static final List<Integer> DEFAULT_IDS = Collections.emptyList();

    /**
     * Список идентификаторов рабочих точек
     */
    @ProtoField(tag = 1, label = Label.REPEATED, type = Datatype.UINT32)
    public final List<Integer> ids;

    @ProtoField(tag = 2)
    public final ItemFetch fetch;

    /**
     * Код языка
     */
    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String lang;

    private ItemListRequest(Builder builder) {
        super(builder);
        // Because this is an immutable copy, later edits to the caller's list or the builder's
        // list leave the request unchanged.
        this.ids = immutableCopyOf(builder.ids);
        this.fetch = builder.fetch;
        this.lang = builder.lang;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemListRequest)) return false;
        ItemListRequest o = (ItemListRequest) other;
        return true
                && equals(ids, o.ids)
                && equals(fetch, o.fetch)
                && equals(lang, o.lang);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = 0;
            // A null list adds 1, the same as an empty list. For example, ids [3] hash to 31*1+3 =
            // 34. With fetch and lang null, the total becomes 34*37 = 1258 and then 1258*37 =
            // 46546.
            result = result * 37 + ((ids != null) ? ids.hashCode() : 1);
            result = result * 37 + ((fetch != null) ? fetch.hashCode() : 0);
            result = result * 37 + ((lang != null) ? lang.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ItemListRequest> {

        public List<Integer> ids;
        public ItemFetch fetch;
        public String lang;

        public Builder() {
        }

        public Builder(ItemListRequest message) {
            super(message);
            if (message == null) return;
            // Gives the builder a separate list that can be edited before rebuilding.
            this.ids = copyOf(message.ids);
            this.fetch = message.fetch;
            this.lang = message.lang;
        }

        public Builder ids(List<Integer> ids) {
            // Fails on a list that contains a null element.
            this.ids = checkForNulls(ids);
            return this;
        }

        public Builder fetch(ItemFetch fetch) {
            this.fetch = fetch;
            return this;
        }

        public Builder lang(String lang) {
            this.lang = lang;
            return this;
        }

        @Override
        public ItemListRequest build() {
            // Builds without a required-field check, since no field is declared required.
            return new ItemListRequest(this);
        }
    }
}
