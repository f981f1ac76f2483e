/*
 * Wraps a single Fetch message under tag 1 as an immutable Wire message, built through its nested
 * Builder.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MediaFetch extends Message {

  @ProtoField(tag = 1)
  public final Fetch item;

  private MediaFetch(Builder builder) {
    super(builder);
    this.item = builder.item;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MediaFetch)) return false;
    MediaFetch o = (MediaFetch)other;
    return equals(item, o.item);
  }

  @Override
  public int hashCode() {
    // With item null the hash is 0, which is also the not-cached marker, so it is recomputed on
    // every call; otherwise it is item's own hash.
    int result = hashCode;
    if (result == 0) {
      result = item != null ? item.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MediaFetch> {

    public Fetch item;

    public Builder() {
    }

    public Builder(MediaFetch message) {
      super(message);
      if (message == null) return;
      this.item = message.item;
    }

    public Builder item(Fetch item) {
      this.item = item;
      return this;
    }

    @Override
    public MediaFetch build() {
      return new MediaFetch(this);
    }
  }
}
