/*
 * Holds a repeated list of Quest messages and an optional check_price flag as an immutable Wire
 * protobuf message, built only through its nested Builder. A caller sets fields with quests() and
 * check_price(), then build() passes the builder to the private constructor, which freezes the
 * list into an immutable copy. No field is REQUIRED, so build() checks nothing. equals and
 * hashCode compare both fields, and the hash is cached in the inherited hashCode field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Quest;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Label.REPEATED;

public final class QuestExtendRequest extends Message {

  /**
   * The constructor never applies these defaults, so an unset field stays null and readers must
   * fall back to these values themselves.
   */
  public static final List<Quest> DEFAULT_QUESTS = Collections.emptyList();
  public static final Boolean DEFAULT_CHECK_PRICE = false;


  @ProtoField(label = REPEATED, tag = 1)
  public final List<Quest> quests;


  @ProtoField(tag = 2, type = BOOL)
  public final Boolean check_price;

  private QuestExtendRequest(Builder builder) {
    super(builder);
    this.quests = immutableCopyOf(builder.quests);
    this.check_price = builder.check_price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestExtendRequest)) return false;
    QuestExtendRequest o = (QuestExtendRequest) other;
    return equals(quests, o.quests)
        && equals(check_price, o.check_price);
  }

  @Override
  public int hashCode() {
    // Example: an empty quests list and check_price false give 1 * 37 + 1237 = 1274. A result of 0
    // is never cached, so that case is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = quests != null ? quests.hashCode() : 1;
      result = result * 37 + (check_price != null ? check_price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestExtendRequest> {

    public List<Quest> quests;
    public Boolean check_price;

    public Builder() {
    }

    public Builder(QuestExtendRequest message) {
      super(message);
      if (message == null) return;
      // copyOf gives the builder its own list, so editing it cannot alter the frozen list of the
      // source message.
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
    public QuestExtendRequest build() {
      return new QuestExtendRequest(this);
    }
  }
}
