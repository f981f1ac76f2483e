/*
 * Holds a repeated list of Quest and an optional check_price flag as an immutable Wire protobuf
 * message, built through its nested Builder. quests() rejects lists with a null element, and
 * build() hands the builder to the private constructor without a required-field check. The
 * constructor freezes quests into an immutable copy. The layout matches the extend request, but
 * equals uses an instanceof test, so an instance of another class with the same fields is never
 * equal.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Quest;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Label.REPEATED;

public final class QuestResetRequest extends Message {

  /**
   * Neither default is substituted by the constructor, and unset fields stay null.
   */
  public static final List<Quest> DEFAULT_QUESTS = Collections.emptyList();
  public static final Boolean DEFAULT_CHECK_PRICE = false;


  @ProtoField(label = REPEATED, tag = 1)
  public final List<Quest> quests;


  @ProtoField(tag = 2, type = BOOL)
  public final Boolean check_price;

  private QuestResetRequest(Builder builder) {
    super(builder);
    this.quests = immutableCopyOf(builder.quests);
    this.check_price = builder.check_price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestResetRequest)) return false;
    QuestResetRequest o = (QuestResetRequest) other;
    return equals(quests, o.quests)
        && equals(check_price, o.check_price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: one-element quests whose element hashes to h gives a list hash of 31 + h. With a
      // null check_price the result is (31 + h) * 37.
      result = quests != null ? quests.hashCode() : 1;
      result = result * 37 + (check_price != null ? check_price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestResetRequest> {

    public List<Quest> quests;
    public Boolean check_price;

    public Builder() {
    }

    public Builder(QuestResetRequest message) {
      super(message);
      if (message == null) return;
      // The builder receives its own list copy, so the source message stays unchanged.
      this.quests = copyOf(message.quests);
      this.check_price = message.check_price;
    }


    public Builder quests(List<Quest> quests) {
      this.quests = checkForNulls(quests);
      return this;
    }


    public Builder check_price(Boolean check_price) {
      this.check_price = check_price;
      return this;
    }

    @Override
    public QuestResetRequest build() {
      return new QuestResetRequest(this);
    }
  }
}
