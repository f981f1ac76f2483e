/*
 * Immutable request for a paged item feed, carrying an optional search text whose meaning is
 * chosen by scope, a Fetch paging block, a continuation key and a language code under tags 4, 5,
 * 16, 17 and 18. No field is marked required, so build() runs no required-field check and accepts
 * any combination, including all fields null. Equality and hashing both cover the five fields in
 * declaration order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;

public final class ItemFeedRequest extends Message {

    /**
     * The DEFAULT_ constants are not applied by the builder or the constructor. An unset field
     * stays null in the built message, and a reader who wants a value in place of null has to
     * substitute the matching default itself.
     */
    public static final String DEFAULT_KEY = "";
    public static final String DEFAULT_LANG = "";
    public static final String DEFAULT_SEARCH = "";
    /**
     * CAPTION is the scope to assume when none is sent, in line with the field comment that search
     * is interpreted by caption by default.
     */
    public static final Scope DEFAULT_SCOPE = Scope.CAPTION;

    /**
     * Поисковый запрос
     */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String search;
    /**
     * Метод выборки фида (интерпретация поля search). Default — по названию
     */
    @ProtoField(tag = 5, type = Datatype.ENUM)
    public final Scope scope;

    @ProtoField(tag = 16)
    public final Fetch paging;

    /**
     * Ключ для листания фида.
     */
    @ProtoField(tag = 17, type = Datatype.STRING)
    public final String key;

    /**
     * Код языка
     */
    @ProtoField(tag = 18, type = Datatype.STRING)
    public final String lang;

    private ItemFeedRequest(Builder builder) {
        super(builder);
        this.search = builder.search;
        this.scope = builder.scope;
        this.paging = builder.paging;
        this.key = builder.key;
        this.lang = builder.lang;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemFeedRequest)) return false;
        ItemFeedRequest o = (ItemFeedRequest) other;
        return true
                && equals(search, o.search)
                && equals(scope, o.scope)
                && equals(paging, o.paging)
                && equals(key, o.key)
                && equals(lang, o.lang);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = 0;
            // Each step multiplies the running total by 37 before adding the next field. With only
            // scope set to ADDRESS and hash h, the total goes h, 37h, 1369h, 50653h. Enum hashes
            // are identity-based, so this value can differ between JVM runs.
            result = result * 37 + ((search != null) ? search.hashCode() : 0);
            result = result * 37 + ((scope != null) ? scope.hashCode() : 0);
            result = result * 37 + ((paging != null) ? paging.hashCode() : 0);
            result = result * 37 + ((key != null) ? key.hashCode() : 0);
            result = result * 37 + ((lang != null) ? lang.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Selects how search is read. getValue() supplies the protobuf number for each constant,
     * CAPTION 0 and ADDRESS 1. Reordering the constants therefore leaves the encoding unchanged,
     * but changing these numbers would break compatibility with peers.
     */
    public enum Scope implements ProtoEnum {
        CAPTION(0),
        ADDRESS(1);

        private final int value;

        Scope(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public static final class Builder extends Message.Builder<ItemFeedRequest> {

        public String search;
        public Scope scope;
        public Fetch paging;
        public String key;
        public String lang;

        public Builder() {
        }

        /**
         * Copies all five references so that a request can be adjusted and rebuilt. A null message
         * leaves every field null.
         */
        public Builder(ItemFeedRequest message) {
            super(message);
            if (message == null) return;
            this.search = message.search;
            this.scope = message.scope;
            this.paging = message.paging;
            this.key = message.key;
            this.lang = message.lang;
        }

        public Builder search(String search) {
            this.search = search;
            return this;
        }

        public Builder scope(Scope scope) {
            this.scope = scope;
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

        public Builder lang(String lang) {
            this.lang = lang;
            return this;
        }

        @Override
        public ItemFeedRequest build() {
            // Builds directly with no required-field check, since none of the five fields is
            // declared required.
            return new ItemFeedRequest(this);
        }
    }
}
