package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.proto.entities.MediaFetch;

/**
 * Unlike ItemRequest, command is optional here, while media is required.
 */
public final class MediaRequest extends Message {

  /**
   * The constructor leaves command null when it is absent. The CREATE meaning from the doc comment
   * holds only where a reader substitutes this constant.
   */
  public static final Command DEFAULT_COMMAND = Command.COMMAND_CREATE;

  /**
   * команда, указывающая, что нужно сделать с объектом; если поле отсутствует,
   * то подразумевается CREATE
   **/
  @ProtoField(tag = 1, type = Message.Datatype.ENUM)
  public final Command command;

  /** представлении медиа, с которым работаем **/
  @ProtoField(tag = 2, label = Message.Label.REQUIRED)
  public final Media media;

  /**
   * Список полей, которые клиенту необходимо вернуть. Если
   * этот блок отсутствует в запросе, подразумевается, что
   * нужны все поля
   **/
  @ProtoField(tag = 3)
  public final MediaFetch fetch;

  private MediaRequest(Builder builder) {
    super(builder);
    this.command = builder.command;
    this.media = builder.media;
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MediaRequest)) return false;
    MediaRequest o = (MediaRequest) other;
    return equals(command, o.command)
        && equals(media, o.media)
        && equals(fetch, o.fetch);
  }

  /**
   * For command hash C, media hash M and no fetch, the result is (C * 37 + M) * 37 + 0.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = command != null ? command.hashCode() : 0;
      result = result * 37 + (media != null ? media.hashCode() : 0);
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MediaRequest> {

    public Command command;

    public Media media;

    public MediaFetch fetch;

    public Builder() {
    }

    public Builder(MediaRequest message) {
      super(message);
      // A null message yields an empty builder.
      if (message == null) return;
      this.command = message.command;
      this.media = message.media;
      this.fetch = message.fetch;
    }

    /**
     * команда, указывающая, что нужно сделать с объектом; если поле отсутствует,
     * то подразумевается CREATE
     **/
    public Builder command(Command command) {
      this.command = command;
      return this;
    }

    /** представлении медиа, с которым работаем **/
    public Builder media(Media media) {
      this.media = media;
      return this;
    }

    /**
     * Список полей, которые клиенту необходимо вернуть. Если
     * этот блок отсутствует в запросе, подразумевается, что
     * нужны все поля
     **/
    public Builder fetch(MediaFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public MediaRequest build() {
      // Throws if media is unset. Command and fetch may stay null, and a null fetch means all
      // fields per the doc comment.
      checkRequiredFields();
      return new MediaRequest(this);
    }
  }
}
