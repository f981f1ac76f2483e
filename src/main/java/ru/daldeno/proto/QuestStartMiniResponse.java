/*
 * Wraps a required status and an optional string key in an immutable reply built by the nested
 * Builder. build checks that status is set before the private constructor takes both values.
 * equals and hashCode cover the pair.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuestStartMiniResponse extends Message {

  /**
   * The constructor does not fall back to this value, so a message built without key holds null
   * there, not this constant.
   */
  public static final String DEFAULT_KEY = "";

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  @ProtoField(tag = 2, type = STRING)
  public final String key;

  private QuestStartMiniResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestStartMiniResponse)) return false;
    QuestStartMiniResponse o = (QuestStartMiniResponse) other;
    return equals(status, o.status)
        && equals(key, o.key);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The result is cached in the inherited hashCode field, with 0 meaning not yet computed. A
    // status and key that together hash to 0 are rehashed on each call.
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuestStartMiniResponse> {

    public Status status;

    public String key;

    public Builder() {
    }

    public Builder(QuestStartMiniResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.key = message.key;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public QuestStartMiniResponse build() {
      checkRequiredFields();
      return new QuestStartMiniResponse(this);
    }
  }
}
