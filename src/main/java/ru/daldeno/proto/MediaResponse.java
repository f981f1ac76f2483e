/*
 * Immutable Wire protobuf message pairing a required Status with an optional Media. Instances come
 * only from its Builder, whose build checks that status is set before calling the private
 * constructor. equals and hashCode both use the two fields, so equal messages hash alike.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Media;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class MediaResponse extends Message {

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  @ProtoField(tag = 2)
  public final Media media;

  private MediaResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.media = builder.media;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MediaResponse)) return false;
    MediaResponse o = (MediaResponse) other;
    return equals(status, o.status)
        && equals(media, o.media);
  }

  @Override
  public int hashCode() {
    // hashCode is cached in the inherited field, with 0 meaning not yet computed. For example,
    // status hash 5 and media hash 2 give 5*37+2 = 187, which is stored for later calls. A result
    // of exactly 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (media != null ? media.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MediaResponse> {

    public Status status;

    public Media media;

    public Builder() {
    }

    public Builder(MediaResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.media = message.media;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder media(Media media) {
      this.media = media;
      return this;
    }

    @Override
    public MediaResponse build() {
      checkRequiredFields();
      return new MediaResponse(this);
    }
  }
}
