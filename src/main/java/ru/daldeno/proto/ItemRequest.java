package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.ItemFetch;

/**
 * Immutable request pairing a command with an item. Equality and hashing look only at command,
 * item and fetch.
 */
public final class ItemRequest extends Message {

  /**
   * The constructor and builder never apply this value. An unset command stays null, and build()
   * rejects it because the field is required.
   */
  public static final Command DEFAULT_COMMAND = Command.COMMAND_RETRIEVE;

  /**
   * Команда, которую клинет хочет применить к описанию предмета,
   * а также обобщающая информация о том, какой набор полей
   * находит в данном сообщении
   **/
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final Command command;

  /** Данные, устройства на основании описания предмета **/
  @ProtoField(tag = 2, label = Message.Label.REQUIRED)
  public final Item item;

  /** Список полей, значения которых следует получить у выбранного описания предмета **/
  @ProtoField(tag = 3)
  public final ItemFetch fetch;

  private ItemRequest(Builder builder) {
    super(builder);
    this.command = builder.command;
    this.item = builder.item;
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ItemRequest)) return false;
    ItemRequest o = (ItemRequest) other;
    return equals(command, o.command)
        && equals(item, o.item)
        && equals(fetch, o.fetch);
  }

  /**
   * The hash is cached in the inherited hashCode field, where 0 means not yet computed. A message
   * whose real hash is 0 is recomputed on every call. Each absent field counts as 0.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = command != null ? command.hashCode() : 0;
      result = result * 37 + (item != null ? item.hashCode() : 0);
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ItemRequest> {

    public Command command;

    public Item item;

    public ItemFetch fetch;

    public Builder() {
    }

    public Builder(ItemRequest message) {
      super(message);
      // A null message yields an empty builder.
      if (message == null) return;
      this.command = message.command;
      this.item = message.item;
      this.fetch = message.fetch;
    }

    /**
     * Команда, которую клинет хочет применить к описанию предмета,
     * а также обобщающая информация о том, какой набор полей
     * находит в данном сообщении
     **/
    public Builder command(Command command) {
      this.command = command;
      return this;
    }

    /** Данные, устройства на основании описания предмета **/
    public Builder item(Item item) {
      this.item = item;
      return this;
    }

    /** Список полей, значения которых следует получить у выбранного описания предмета **/
    public Builder fetch(ItemFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public ItemRequest build() {
      // Throws if command or item is still null. Fetch may stay unset.
      checkRequiredFields();
      return new ItemRequest(this);
    }
  }
}
