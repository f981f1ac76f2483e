/*
 * Carries the outcome of a photo scan as a Wire protobuf message: a required status plus repeated
 * lists of recognized items and of quests. Values are gathered in the mutable Builder, and build
 * checks that status is set before the private constructor copies the fields. Both lists pass
 * through immutableCopyOf on construction, and equals and hashCode work on all three fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.Quest;

public final class ItemScanResponse extends Message {

  public static final List<Item> DEFAULT_ITEMS = Collections.emptyList();

  public static final List<Quest> DEFAULT_QUESTS = Collections.emptyList();

  /** Если код ошибки = 0, то следует продолжить с полученными в ответе данными **/
  @ProtoField(tag = 1, label = Message.Label.REQUIRED)
  public final Status status;

  /** Список распознанных объектов **/
  @ProtoField(tag = 2, label = Message.Label.REPEATED)
  public final List<Item> items;

  /** Квесты, собранные для всех переданных объектов **/
  @ProtoField(tag = 3, label = Message.Label.REPEATED)
  public final List<Quest> quests;

  private ItemScanResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.items = immutableCopyOf(builder.items);
    this.quests = immutableCopyOf(builder.quests);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ItemScanResponse)) return false;
    ItemScanResponse o = (ItemScanResponse) other;
    return equals(status, o.status)
        && equals(items, o.items)
        && equals(quests, o.quests);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null list contributes 1 rather than 0, so with every field null the hash is 0*37+1 = 1,
      // then 1*37+1 = 38.
      result = result * 37 + (items != null ? items.hashCode() : 1);
      result = result * 37 + (quests != null ? quests.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ItemScanResponse> {

    public Status status;

    public List<Item> items;

    public List<Quest> quests;

    public Builder() {
    }

    public Builder(ItemScanResponse message) {
      super(message);
      // A null message leaves every builder field null, the same as the no-argument constructor.
      if (message == null) return;
      this.status = message.status;
      this.items = copyOf(message.items);
      this.quests = copyOf(message.quests);
    }

    /** Если код ошибки = 0, то следует продолжить с полученными в ответе данными **/
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /** Список распознанных объектов **/
    public Builder items(List<Item> items) {
      // Setting items replaces the whole list; it does not append to it.
      this.items = checkForNulls(items);
      return this;
    }

    /** Квесты, собранные для всех переданных объектов **/
    public Builder quests(List<Quest> quests) {
      this.quests = checkForNulls(quests);
      return this;
    }

    @Override
    public ItemScanResponse build() {
      // Fails if status is unset, since it is the only field marked REQUIRED; empty item or quest
      // lists are allowed.
      checkRequiredFields();
      return new ItemScanResponse(this);
    }
  }
}
