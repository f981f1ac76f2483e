/*
 * Carries the reply to a quest-completion request as an immutable protocol-buffer message with a
 * required status and an optional quest. The Builder collects both, and build rejects a null
 * status. The private constructor then stores the same objects. equals and the cached hashCode
 * cover both fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Quest;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuestCompleteResponse extends Message {

  /**
   * Status for request
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;

  /**
   * completed or null
   */
  @ProtoField(tag = 2)
  public final Quest quest;

  private QuestCompleteResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.quest = builder.quest;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestCompleteResponse)) return false;
    QuestCompleteResponse o = (QuestCompleteResponse) other;
    return equals(status, o.status)
        && equals(quest, o.quest);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // status folds in first, then quest with factor 37, with nulls counting as 0, and the result
      // is cached for later calls.
      result = result * 37 + (quest != null ? quest.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestCompleteResponse> {

    public Status status;

    public Quest quest;

    public Builder() {
    }

    /**
     * A null source leaves both fields null.
     */
    public Builder(QuestCompleteResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.quest = message.quest;
    }

    /**
     * Status for request
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /**
     * completed or null
     */
    public Builder quest(Quest quest) {
      // The field comment gives null the meaning that no quest was completed, so leaving this
      // unset is valid.
      this.quest = quest;
      return this;
    }

    @Override
    public QuestCompleteResponse build() {
      // Only status is REQUIRED, so a null quest passes.
      checkRequiredFields();
      return new QuestCompleteResponse(this);
    }
  }
}
