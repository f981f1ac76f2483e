/*
 * Immutable reply listing an item's posts, with a required status under tag 1 and a repeated list
 * of Post under tag 2. posts() rejects null elements, and build() checks that status is set. The
 * constructor then freezes the posts into an immutable copy.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Post;

public final class ItemPostsResponse extends Message {

    /**
     * Not applied by the constructor; the posts field is whatever immutableCopyOf returns for the
     * builder's list.
     */
    public static final List<Post> DEFAULT_POSTS = Collections.emptyList();

    @ProtoField(tag = 1, label = Label.REQUIRED)
    public final Status status;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public final List<Post> posts;

    private ItemPostsResponse(Builder builder) {
        super(builder);
        this.status = builder.status;
        // Because the list is copied, edits made later to the builder's list do not change the
        // built response.
        this.posts = immutableCopyOf(builder.posts);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemPostsResponse)) return false;
        ItemPostsResponse o = (ItemPostsResponse) other;
        return true
                && equals(status, o.status)
                && equals(posts, o.posts);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = 0;
            result = result * 37 + ((status != null) ? status.hashCode() : 0);
            // A null list adds 1, which is also the hash of an empty List, so both cases
            // contribute the same.
            result = result * 37 + ((posts != null) ? posts.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ItemPostsResponse> {

        public Status status;
        public List<Post> posts;

        public Builder() {
        }

        public Builder(ItemPostsResponse message) {
            super(message);
            if (message == null) return;
            this.status = message.status;
            // Gives the builder a separate list that can be edited before rebuilding.
            this.posts = copyOf(message.posts);
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder posts(List<Post> posts) {
            // Fails when the list contains a null element.
            this.posts = checkForNulls(posts);
            return this;
        }

        @Override
        public ItemPostsResponse build() {
            // Only status is required; an unset or empty posts list is allowed.
            checkRequiredFields();
            return new ItemPostsResponse(this);
        }
    }
}
