/*
 * Defines the immutable Media protobuf message for the Wire runtime, with eleven tagged fields: an
 * id, a Size variant, width and height, a url, updated_at, nested position and item messages, a
 * raw content byte string and a repeated list of frame byte strings. Values are gathered in the
 * mutable nested Builder, and build() passes it to the private constructor, which stores them in
 * final fields. equals and hashCode cover every field, and hashCode caches its result in the
 * inherited hashCode field.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Media extends Message {

  /**
   * There are defaults for every field except position and item, but the constructor never reads
   * them, so a field left unset in the Builder stays null and readers must fall back to these
   * constants themselves.
   */
  public static final String DEFAULT_URL = "";
  public static final Integer DEFAULT_ID = 0;
  public static final Size DEFAULT_SIZE = Size.MEDIA_SIZE_ORIGINAL;
  public static final Integer DEFAULT_WIDTH = 0;
  public static final Integer DEFAULT_HEIGHT = 0;
  public static final Integer DEFAULT_UPDATED_AT = 0;
  public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
  public static final List<ByteString> DEFAULT_FRAMES = Collections.emptyList();
  public static final Integer DEFAULT_ITEM_ID = 0;

  /**
   * Tag numbers, not declaration order, identify each field on the wire, so changing a tag or
   * datatype breaks decoding of data already encoded; UINT32 is held in a signed Integer, so
   * values above 2147483647 read back negative.
   */
  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer id;

  @ProtoField(tag = 3, type = Message.Datatype.ENUM)
  public final Size size;

  @ProtoField(tag = 4, type = Message.Datatype.UINT32)
  public final Integer width;

  @ProtoField(tag = 5, type = Message.Datatype.UINT32)
  public final Integer height;

  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String url;

  @ProtoField(tag = 9, type = Message.Datatype.FIXED32)
  public final Integer updated_at;

  @ProtoField(tag = 10)
  public final Geo position;

  @ProtoField(tag = 12)
  public final Item item;

  @ProtoField(tag = 16, type = Message.Datatype.BYTES)
  public final ByteString content;

  @ProtoField(tag = 17, type = Message.Datatype.BYTES, label = Message.Label.REPEATED)
  public final List<ByteString> frames;

  @ProtoField(tag = 18, type = Message.Datatype.UINT32)
  public final Integer item_id;

  /**
   * Private, so instances come only from Builder.build(); every field except frames is assigned by
   * reference from the builder, while frames passes through Wire's immutableCopyOf.
   */
  private Media(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.size = builder.size;
    this.width = builder.width;
    this.height = builder.height;
    this.url = builder.url;
    this.updated_at = builder.updated_at;
    this.position = builder.position;
    this.item = builder.item;
    this.content = builder.content;
    this.frames = immutableCopyOf(builder.frames);
    this.item_id = builder.item_id;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Media)) return false;
    Media o = (Media)other;
    return equals(id, o.id)
        && equals(size, o.size)
        && equals(width, o.width)
        && equals(height, o.height)
        && equals(url, o.url)
        && equals(updated_at, o.updated_at)
        && equals(position, o.position)
        && equals(item, o.item)
        && equals(content, o.content)
        && equals(frames, o.frames)
        && equals(item_id, o.item_id);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field doubles as the cache, with 0 meaning not computed yet, so a
    // message whose hash really is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (size != null ? size.hashCode() : 0);
      result = result * 37 + (width != null ? width.hashCode() : 0);
      result = result * 37 + (height != null ? height.hashCode() : 0);
      result = result * 37 + (url != null ? url.hashCode() : 0);
      result = result * 37 + (updated_at != null ? updated_at.hashCode() : 0);
      result = result * 37 + (position != null ? position.hashCode() : 0);
      result = result * 37 + (item != null ? item.hashCode() : 0);
      result = result * 37 + (content != null ? content.hashCode() : 0);
      // A null list adds 1, the same value List.hashCode gives an empty list, so null and empty
      // hash alike; for example, a Media with every other field null stays 0 up to here, becomes
      // 1, then 1*37+0 = 37.
      result = result * 37 + (frames != null ? frames.hashCode() : 1);
      result = result * 37 + (item_id != null ? item_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Media> {

    public Integer id;
    public Size size;
    public Integer width;
    public Integer height;
    public String url;
    public Integer updated_at;
    public Geo position;
    public Item item;
    public ByteString content;
    public List<ByteString> frames;
    public Integer item_id;

    public Builder() {
    }

    /**
     * Seeds a builder from an existing message so it can be changed and rebuilt; a null message
     * leaves every field null once the base constructor has run.
     */
    public Builder(Media message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.size = message.size;
      this.width = message.width;
      this.height = message.height;
      this.url = message.url;
      this.updated_at = message.updated_at;
      this.position = message.position;
      this.item = message.item;
      this.content = message.content;
      this.frames = copyOf(message.frames);
      this.item_id = message.item_id;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder size(Size size) {
      this.size = size;
      return this;
    }

    public Builder width(Integer width) {
      this.width = width;
      return this;
    }

    public Builder height(Integer height) {
      this.height = height;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder updated_at(Integer updated_at) {
      this.updated_at = updated_at;
      return this;
    }

    public Builder position(Geo position) {
      this.position = position;
      return this;
    }

    public Builder item(Item item) {
      this.item = item;
      return this;
    }

    public Builder content(ByteString content) {
      this.content = content;
      return this;
    }

    public Builder frames(List<ByteString> frames) {
      // The list goes through checkForNulls when it is set; assigning the public frames field
      // directly skips that call.
      this.frames = checkForNulls(frames);
      return this;
    }

    public Builder item_id(Integer item_id) {
      this.item_id = item_id;
      return this;
    }

    @Override
    public Media build() {
      return new Media(this);
    }
  }

  /**
   * getValue supplies the number written on the wire; these numbers happen to match declaration
   * order, but reordering the constants must keep each number tied to its name.
   */
  public enum Size implements ProtoEnum {
    MEDIA_SIZE_ORIGINAL(0),
    MEDIA_SIZE_PREVIEW(1),
    MEDIA_SIZE_THUMBNAIL(2),
    MEDIA_SIZE_ICON(3);

    private final int value;

    private Size(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
