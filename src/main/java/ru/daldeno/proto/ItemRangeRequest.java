/*
 * Immutable request for items within a radius of a point, with a Geo centre under tag 1, a double
 * radius under tag 2 and a language code under tag 3. No field is required and build() applies no
 * check, so a request may lack a centre or a radius. Equality and hashing both cover all three
 * fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Geo;

public final class ItemRangeRequest extends Message {

    public static final String DEFAULT_LANG = "";
    /**
     * Neither default is applied by the builder or the constructor, so an unset lang or range
     * stays null.
     */
    public static final Double DEFAULT_RANGE = 0.0;

    /**
     * Координаты центральной точки
     */
    @ProtoField(tag = 1)
    public final Geo geo;

    /**
     * Радиус выборки
     */
    @ProtoField(tag = 2, type = Datatype.DOUBLE)
    public final Double range;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String lang;

    private ItemRangeRequest(Builder builder) {
        super(builder);
        this.geo = builder.geo;
        this.range = builder.range;
        this.lang = builder.lang;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemRangeRequest)) return false;
        ItemRangeRequest o = (ItemRangeRequest) other;
        // range is compared with Double.equals, so 0.0 and -0.0 count as different while NaN
        // equals NaN.
        return true
                && equals(geo, o.geo)
                && equals(range, o.range)
                && equals(lang, o.lang);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = 0;
            result = result * 37 + ((geo != null) ? geo.hashCode() : 0);
            // Double.hashCode folds the bits of the value, and 0.0 hashes to 0. A request with
            // only range 0.0 set therefore hashes to 0 and is recomputed on every call.
            result = result * 37 + ((range != null) ? range.hashCode() : 0);
            result = result * 37 + ((lang != null) ? lang.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ItemRangeRequest> {

        public Geo geo;
        public Double range;
        public String lang;

        public Builder() {
        }

        /**
         * Copies all three references so that the request can be adjusted and rebuilt. A null
         * message leaves every field null.
         */
        public Builder(ItemRangeRequest message) {
            super(message);
            if (message == null) return;
            this.geo = message.geo;
            this.range = message.range;
            this.lang = message.lang;
        }

        public Builder geo(Geo geo) {
            this.geo = geo;
            return this;
        }

        public Builder range(Double range) {
            this.range = range;
            return this;
        }

        public Builder lang(String lang) {
            this.lang = lang;
            return this;
        }

        @Override
        public ItemRangeRequest build() {
            // Builds without any required-field check.
            return new ItemRangeRequest(this);
        }
    }
}
