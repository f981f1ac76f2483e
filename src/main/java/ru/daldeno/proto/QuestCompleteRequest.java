/*
 * Asks for a quest to be completed, as an immutable protocol-buffer message holding one optional
 * quest. The Builder takes the quest, and build creates the message with no required-field check,
 * so the quest may be null. equals and the cached hashCode use that single field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Quest;

public final class QuestCompleteRequest extends Message {

  /**
   * Quest to complete
   */
  @ProtoField(tag = 1)
  public final Quest quest;

  private QuestCompleteRequest(Builder builder) {
    super(builder);
    this.quest = builder.quest;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestCompleteRequest)) return false;
    QuestCompleteRequest o = (QuestCompleteRequest) other;
    return equals(quest, o.quest);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash is the quest's own hash, or 0 when it is absent; a 0 result is recomputed on each
      // call because 0 marks an empty cache.
      result = quest != null ? quest.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestCompleteRequest> {

    public Quest quest;

    public Builder() {
    }

    public Builder(QuestCompleteRequest message) {
      super(message);
      if (message == null) return;
      this.quest = message.quest;
    }

    /**
     * Quest to complete
     */
    public Builder quest(Quest quest) {
      this.quest = quest;
      return this;
    }

    @Override
    public QuestCompleteRequest build() {
      // quest is not REQUIRED, so an empty builder still builds.
      return new QuestCompleteRequest(this);
    }
  }
}
