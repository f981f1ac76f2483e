package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Item;

/**
 * Reply to an item request. Only status is required, and item stays null when absent.
 */
public final class ItemResponse extends Message {

  /**
   * Общий статус, по которому клиент может узнать, были ли получены
   * клэцом все поля из запроса
   **/
  @ProtoField(tag = 1, label = Message.Label.REQUIRED)
  public final Status status;

  /** Обычно содержит только те поля, что были явно указаны в fetch **/
  @ProtoField(tag = 2)
  public final Item item;

  private ItemResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.item = builder.item;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ItemResponse)) return false;
    ItemResponse o = (ItemResponse) other;
    return equals(status, o.status)
        && equals(item, o.item);
  }

  /**
   * Same cached-hash scheme as the requests. With status hash S and no item, the result is S * 37
   * + 0.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (item != null ? item.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ItemResponse> {

    public Status status;

    public Item item;

    public Builder() {
    }

    public Builder(ItemResponse message) {
      super(message);
      // A null message yields an empty builder.
      if (message == null) return;
      this.status = message.status;
      this.item = message.item;
    }

    /**
     * Общий статус, по которому клиент может узнать, были ли получены
     * клэцом все поля из запроса
     **/
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /** Обычно содержит только те поля, что были явно указаны в fetch **/
    public Builder item(Item item) {
      this.item = item;
      return this;
    }

    @Override
    public ItemResponse build() {
      // Throws if status is unset. Item may stay null.
      checkRequiredFields();
      return new ItemResponse(this);
    }
  }
}
