/*
 * Immutable reply to a range search, holding a required status under tag 1 and a repeated list of
 * Item under tag 2. items() rejects null elements, and build() checks that status is set. The
 * constructor then stores an immutable copy of the list.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Item;

public final class ItemRangeResponse extends Message {

    /**
     * Not applied by the constructor; the items field is whatever immutableCopyOf returns for the
     * builder's list.
     */
    public static final List<Item> DEFAULT_ITEMS = Collections.emptyList();

    @ProtoField(tag = 1, label =  Label.REQUIRED)
    public final Status status;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public final List<Item> items;

    private ItemRangeResponse(Builder builder) {
        super(builder);
        this.status = builder.status;
        // Because the list is copied, later changes to the builder's list leave the built response
        // unchanged.
        this.items = immutableCopyOf(builder.items);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemRangeResponse)) return false;
        ItemRangeResponse o = (ItemRangeResponse) other;
        return true
                && equals(status, o.status)
                && equals(items, o.items);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = 0;
            result = result * 37 + ((status != null) ? status.hashCode() : 0);
            // A null list adds 1, matching the hash of an empty List, so the two cases hash
            // identically.
            result = result * 37 + ((items != null) ? items.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ItemRangeResponse> {

        public Status status;
        public List<Item> items;

        public Builder() {
        }

        public Builder(ItemRangeResponse message) {
            super(message);
            if (message == null) return;
            this.status = message.status;
            // Gives the builder its own editable list, separate from the message's frozen one.
            this.items = copyOf(message.items);
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder items(List<Item> items) {
            // Fails when the list contains a null element.
            this.items = checkForNulls(items);
            return this;
        }

        @Override
        public ItemRangeResponse build() {
            // Only status is checked; an unset or empty items list is accepted.
            checkRequiredFields();
            return new ItemRangeResponse(this);
        }
    }
}
