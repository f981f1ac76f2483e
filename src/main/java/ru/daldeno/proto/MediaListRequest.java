/*
 * Lists media ids to request as a Wire protobuf message with one repeated uint32 field; build has
 * no required field to check, and equals and hashCode use only the id list.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class MediaListRequest extends Message {

  public static final List<Integer> DEFAULT_IDS = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REPEATED)
  public final List<Integer> ids;

  private MediaListRequest(Builder builder) {
    super(builder);
    this.ids = immutableCopyOf(builder.ids);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MediaListRequest)) return false;
    MediaListRequest o = (MediaListRequest) other;
    return equals(ids, o.ids);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null list hashes to 1, not 0, matching how the response classes treat absent repeated
      // fields.
      result = ids != null ? ids.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MediaListRequest> {

    public List<Integer> ids;

    public Builder() {
    }

    public Builder(MediaListRequest message) {
      super(message);
      if (message == null) return;
      this.ids = copyOf(message.ids);
    }

    public Builder ids(List<Integer> ids) {
      // The given list goes through checkForNulls before it is stored; calling ids again replaces
      // it rather than appending.
      this.ids = checkForNulls(ids);
      return this;
    }

    @Override
    public MediaListRequest build() {
      return new MediaListRequest(this);
    }
  }
}
