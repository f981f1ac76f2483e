/*
 * Answers a media list request as a Wire protobuf message with a required overall status and a
 * repeated list of media. The Builder gathers both, build checks that status is set, and the
 * constructor passes the list through immutableCopyOf. equals and hashCode combine status and
 * medias.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Media;

public final class MediaListResponse extends Message {

  public static final List<Media> DEFAULT_MEDIAS = Collections.emptyList();

  /** информация о запросе в целом **/
  @ProtoField(tag = 1, label = Message.Label.REQUIRED)
  public final Status status;

  /** перечень медиа, указанный в запросе **/
  @ProtoField(tag = 2, label = Message.Label.REPEATED)
  public final List<Media> medias;

  private MediaListResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.medias = immutableCopyOf(builder.medias);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MediaListResponse)) return false;
    MediaListResponse o = (MediaListResponse) other;
    return equals(status, o.status)
        && equals(medias, o.medias);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null list contributes 1, so with both fields null the hash is 0*37+1 = 1.
      result = result * 37 + (medias != null ? medias.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MediaListResponse> {

    public Status status;

    public List<Media> medias;

    public Builder() {
    }

    public Builder(MediaListResponse message) {
      super(message);
      // A null message leaves both builder fields null, the same as the no-argument constructor.
      if (message == null) return;
      this.status = message.status;
      this.medias = copyOf(message.medias);
    }

    /** информация о запросе в целом **/
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /** перечень медиа, указанный в запросе **/
    public Builder medias(List<Media> medias) {
      this.medias = checkForNulls(medias);
      return this;
    }

    @Override
    public MediaListResponse build() {
      // Fails when status is unset; an empty or missing medias list is accepted.
      checkRequiredFields();
      return new MediaListResponse(this);
    }
  }
}
