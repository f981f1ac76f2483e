/*
 * Immutable protobuf message that groups four Fetch settings (active flag, offset, limit) under
 * the names posts, medias, children and parent, matching Item's fields of the same names. Values
 * are set through Builder, and build() hands the builder to the private constructor, which stores
 * each Fetch by reference. The tags used are 1, 3, 4 and 5. Unset entries stay null.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ItemFetch extends Message {

  @ProtoField(tag = 1)
  public final Fetch posts;

  @ProtoField(tag = 3)
  public final Fetch medias;

  @ProtoField(tag = 4)
  public final Fetch children;

  @ProtoField(tag = 5)
  public final Fetch parent;

  private ItemFetch(Builder builder) {
    super(builder);
    this.posts = builder.posts;
    this.medias = builder.medias;
    this.children = builder.children;
    this.parent = builder.parent;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ItemFetch)) return false;
    ItemFetch o = (ItemFetch) other;
    return equals(posts, o.posts)
        && equals(medias, o.medias)
        && equals(children, o.children)
        && equals(parent, o.parent);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Each Fetch contributes its own hash, or 0 when null, and the four are combined with the
    // multiplier 37. An ItemFetch whose four fields are all null hashes to 0, so it is recomputed
    // on every call instead of being cached.
    return result != 0 ? result : (hashCode = ((((posts != null ? posts.hashCode() : 0) * 37 + (medias != null ? medias.hashCode() : 0)) * 37 + (children != null ? children.hashCode() : 0)) * 37 + (parent != null ? parent.hashCode() : 0)));
  }

  public static final class Builder extends Message.Builder<ItemFetch> {

    public Fetch posts;
    public Fetch medias;
    public Fetch children;
    public Fetch parent;

    public Builder() {
    }

    public Builder(ItemFetch message) {
      super(message);
      if (message == null) return;
      this.posts = message.posts;
      this.medias = message.medias;
      this.children = message.children;
      this.parent = message.parent;
    }

    public Builder posts(Fetch posts) {
      this.posts = posts;
      return this;
    }

    public Builder medias(Fetch medias) {
      this.medias = medias;
      return this;
    }

    public Builder children(Fetch children) {
      this.children = children;
      return this;
    }

    public Builder parent(Fetch parent) {
      this.parent = parent;
      return this;
    }

    @Override
    public ItemFetch build() {
      return new ItemFetch(this);
    }
  }
}
