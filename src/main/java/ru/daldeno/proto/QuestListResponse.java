/*
 * Holds a required Status and a repeated list of Quest as an immutable Wire protobuf message. The
 * Builder's quests() rejects lists with null elements. build() throws while status is null and
 * then calls the private constructor, which stores quests as an immutable copy. equals and
 * hashCode cover both fields, and the hash is cached after first use.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Quest;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuestListResponse extends Message {

  public static final List<Quest> DEFAULT_QUESTS = Collections.emptyList();


  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;


  @ProtoField(label = REPEATED, tag = 2)
  public final List<Quest> quests;

  private QuestListResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.quests = immutableCopyOf(builder.quests);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestListResponse)) return false;
    QuestListResponse o = (QuestListResponse) other;
    return equals(status, o.status)
        && equals(quests, o.quests);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null quests list contributes 1, the same as an empty list, so only equals()
      // distinguishes those two states.
      result = result * 37 + (quests != null ? quests.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestListResponse> {

    public Status status;
    public List<Quest> quests;

    public Builder() {
    }

    public Builder(QuestListResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      // Copying the list here keeps later builder edits from reaching the source message.
      this.quests = copyOf(message.quests);
    }


    public Builder status(Status status) {
      this.status = status;
      return this;
    }


    public Builder quests(List<Quest> quests) {
      this.quests = checkForNulls(quests);
      return this;
    }

    @Override
    public QuestListResponse build() {
      // A missing status makes this throw, regardless of how many quests were set.
      checkRequiredFields();
      return new QuestListResponse(this);
    }
  }
}
