/*
 * Holds a required Status and an optional Quest as an immutable Wire protobuf message. The Builder
 * assigns both references. build() throws through checkRequiredFields() while status is null, then
 * the private constructor copies the references. equals and hashCode cover both fields, and the
 * hash is cached.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Quest;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuestResponse extends Message {


  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;


  @ProtoField(tag = 2)
  public final Quest quest;

  private QuestResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.quest = builder.quest;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestResponse)) return false;
    QuestResponse o = (QuestResponse) other;
    return equals(status, o.status)
        && equals(quest, o.quest);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // With a null quest this reduces to the status hash times 37.
      result = result * 37 + (quest != null ? quest.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestResponse> {

    public Status status;
    public Quest quest;

    public Builder() {
    }

    public Builder(QuestResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      // The quest reference is shared with the source message, not duplicated.
      this.quest = message.quest;
    }


    public Builder status(Status status) {
      this.status = status;
      return this;
    }


    public Builder quest(Quest quest) {
      this.quest = quest;
      return this;
    }

    @Override
    public QuestResponse build() {
      checkRequiredFields();
      return new QuestResponse(this);
    }
  }
}
