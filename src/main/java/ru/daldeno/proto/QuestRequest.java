/*
 * Holds a required enum Command plus an optional Quest and an optional QuestFetch as an immutable
 * Wire protobuf message. The Builder setters only assign references. build() runs
 * checkRequiredFields(), which throws while command is null, before the private constructor copies
 * the three references. equals compares all three fields, and hashCode folds them with multiplier
 * 37 and caches the non-zero result.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.proto.entities.QuestFetch;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuestRequest extends Message {

  /**
   * Although command is REQUIRED, this default is never filled in for the caller. build() throws
   * on a null command instead of using COMMAND_RETRIEVE.
   */
  public static final Command DEFAULT_COMMAND = Command.COMMAND_RETRIEVE;


  @ProtoField(label = REQUIRED, tag = 1, type = ENUM)
  public final Command command;


  @ProtoField(tag = 2)
  public final Quest quest;


  @ProtoField(tag = 3)
  public final QuestFetch fetch;

  private QuestRequest(Builder builder) {
    super(builder);
    this.command = builder.command;
    this.quest = builder.quest;
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestRequest)) return false;
    QuestRequest o = (QuestRequest) other;
    return equals(command, o.command)
        && equals(quest, o.quest)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Command is a Java enum, and enum hashCode is identity-based, so this hash can differ
      // between JVM runs and is fit only for in-memory use.
      result = command != null ? command.hashCode() : 0;
      result = result * 37 + (quest != null ? quest.hashCode() : 0);
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestRequest> {

    public Command command;
    public Quest quest;
    public QuestFetch fetch;

    public Builder() {
    }

    public Builder(QuestRequest message) {
      super(message);
      if (message == null) return;
      this.command = message.command;
      // The Quest and QuestFetch references are shared with the source message rather than copied,
      // and only the command, quest and fetch fields are assigned.
      this.quest = message.quest;
      this.fetch = message.fetch;
    }


    public Builder command(Command command) {
      this.command = command;
      return this;
    }


    public Builder quest(Quest quest) {
      this.quest = quest;
      return this;
    }


    public Builder fetch(QuestFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public QuestRequest build() {
      // Skipping this check would let a request without a command reach the constructor.
      checkRequiredFields();
      return new QuestRequest(this);
    }
  }
}
