/*
 * Wraps one optional photo in a Wire protobuf scan request; the Builder collects it, build makes
 * the immutable message, and equals and hashCode use only that field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Media;

public final class ItemScanRequest extends Message {

  /**
   * Файл с фотографией, на которой поверхностно пытаемся распознать
   * объект
   **/
  @ProtoField(tag = 1)
  public final Media media;

  private ItemScanRequest(Builder builder) {
    super(builder);
    this.media = builder.media;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ItemScanRequest)) return false;
    ItemScanRequest o = (ItemScanRequest) other;
    return equals(media, o.media);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
    // message whose media hashes to 0 recomputes it on every call.
    if (result == 0) {
      result = media != null ? media.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ItemScanRequest> {

    public Media media;

    public Builder() {
    }

    public Builder(ItemScanRequest message) {
      super(message);
      if (message == null) return;
      this.media = message.media;
    }

    /**
     * Файл с фотографией, на которой поверхностно пытаемся распознать
     * объект
     **/
    public Builder media(Media media) {
      this.media = media;
      return this;
    }

    @Override
    public ItemScanRequest build() {
      // No field is marked required, so this skips checkRequiredFields and an empty builder still
      // yields a message.
      return new ItemScanRequest(this);
    }
  }
}
