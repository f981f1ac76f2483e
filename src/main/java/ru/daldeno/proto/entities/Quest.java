/*
 * Immutable Wire protobuf message for a quest record: its own id and timestamps, nested User,
 * Item, Media and Post messages, the matching numeric ids, quiz counters, flags and a level. Each
 * field is optional and stays null until set on the Builder. build() hands the builder to the
 * private constructor, which copies every field as-is, and equals and hashCode cover all twenty
 * fields. The DEFAULT_ constants and the Type and State enums sit alongside for callers, and the
 * shown code never applies the defaults by itself.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class Quest extends Message {

  /**
   * These are boxed constants matching each field's Java type, so a caller can substitute one for
   * a null field without unboxing. The numeric ones are 0 and the booleans false.
   */
  public static final Integer DEFAULT_ID = 0;
  public static final Integer DEFAULT_CREATED_AT = 0;
  public static final Integer DEFAULT_EXPIRES_AT = 0;
  public static final Integer DEFAULT_BONUS = 0;
  public static final Integer DEFAULT_COMPLETED_AT = 0;
  /**
   * The type default is QUEST_TYPE_DEFAULT, wire value 1, rather than a zero value, because Type
   * defines no constant for 0.
   */
  public static final Quest.Type DEFAULT_TYPE = Quest.Type.QUEST_TYPE_DEFAULT;
  public static final Integer DEFAULT_STATE = 0;
  public static final Integer DEFAULT_USER_ID = 0;
  public static final Integer DEFAULT_MEDIA_ID = 0;
  public static final Integer DEFAULT_ITEM_ID = 0;
  public static final Integer DEFAULT_QUIZ_SUCCESSES = 0;
  public static final Integer DEFAULT_QUIZ_FAILURES = 0;
  public static final Boolean DEFAULT_RESET = false;
  public static final Boolean DEFAULT_EXTENDED = false;
  public static final Boolean DEFAULT_TUTORIAL = false;
  public static final Integer DEFAULT_LEVEL = 0;

  /**
   * UINT32 fields are held in a signed Java Integer, so a wire value above 2147483647 reads back
   * as negative.
   */
  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer id;

  @ProtoField(tag = 2)
  public final User user;

  /**
   * FIXED32 writes the value in exactly four bytes on the wire, unlike the UINT32 fields, which
   * use varints. created_at, expires_at and completed_at share this encoding.
   */
  @ProtoField(tag = 3, type = Message.Datatype.FIXED32)
  public final Integer created_at;

  @ProtoField(tag = 4, type = Message.Datatype.FIXED32)
  public final Integer expires_at;

  @ProtoField(tag = 5)
  public final Item item;

  @ProtoField(tag = 6)
  public final Media media;

  @ProtoField(tag = 7)
  public final Post post;

  @ProtoField(tag = 8, type = Message.Datatype.UINT32)
  public final Integer bonus;

  @ProtoField(tag = 9, type = Message.Datatype.FIXED32)
  public final Integer completed_at;

  /**
   * Fields are declared out of tag order: type has tag 13 and state has tag 18, yet both sit
   * before tags 10 to 12. Tags alone identify fields on the wire, so changing a tag number breaks
   * compatibility with already encoded data, while moving a declaration does not.
   */
  @ProtoField(tag = 13, type = Message.Datatype.ENUM)
  public final Quest.Type type;

  /**
   * state is a plain UINT32 integer, not the State enum, so any number can be stored here,
   * including combinations of State values.
   */
  @ProtoField(tag = 18, type = Message.Datatype.UINT32)
  public final Integer state;

  @ProtoField(tag = 10, type = Message.Datatype.UINT32)
  public final Integer user_id;

  @ProtoField(tag = 11, type = Message.Datatype.UINT32)
  public final Integer media_id;

  @ProtoField(tag = 12, type = Message.Datatype.UINT32)
  public final Integer item_id;

  @ProtoField(tag = 14, type = Message.Datatype.UINT32)
  public final Integer quiz_successes;

  @ProtoField(tag = 15, type = Message.Datatype.UINT32)
  public final Integer quiz_failures;

  @ProtoField(tag = 16, type = Message.Datatype.BOOL)
  public final Boolean reset;

  @ProtoField(tag = 17, type = Message.Datatype.BOOL)
  public final Boolean extended;

  @ProtoField(tag = 19, type = Message.Datatype.BOOL)
  public final Boolean tutorial;

  @ProtoField(tag = 20, type = Message.Datatype.UINT32)
  public final Integer level;

  /**
   * getValue() returns the number written on the wire for the type field, 1 or 2, independent of
   * the constant's ordinal.
   */
  public enum Type implements ProtoEnum {
    QUEST_TYPE_DEFAULT(1),
    QUEST_TYPE_MINI(2);

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * The values are distinct powers of two, so they can be OR-ed into one integer and tested with a
   * mask: ACTIVE|COMPLETED is 1|4=5, and 5&4 is non-zero.
   */
  public enum State implements ProtoEnum {
    QUEST_STATE_ACTIVE(1),
    QUEST_STATE_EXPIRED(2),
    QUEST_STATE_COMPLETED(4),
    QUEST_STATE_RESET(8),
    QUEST_STATE_EXTENDED(16);

    private final int value;

    private State(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  public static final class Builder extends Message.Builder<Quest> {

    public Integer id;

    public User user;

    public Integer created_at;

    public Integer expires_at;

    public Item item;

    public Media media;

    public Post post;

    public Integer bonus;

    public Integer completed_at;

    public Quest.Type type;

    public Integer state;

    public Integer user_id;

    public Integer media_id;

    public Integer item_id;

    public Integer quiz_successes;

    public Integer quiz_failures;

    public Boolean reset;

    public Boolean extended;

    public Boolean tutorial;

    public Integer level;

    public Builder() {
    }

    /**
     * Builds a copy for editing: all twenty fields are taken from the message, with the nested
     * User, Item, Media and Post shared by reference. super must run first as Java requires, and a
     * null message leaves every field null.
     */
    public Builder(Quest message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.user = message.user;
      this.created_at = message.created_at;
      this.expires_at = message.expires_at;
      this.item = message.item;
      this.media = message.media;
      this.post = message.post;
      this.bonus = message.bonus;
      this.completed_at = message.completed_at;
      this.type = message.type;
      this.state = message.state;
      this.user_id = message.user_id;
      this.media_id = message.media_id;
      this.item_id = message.item_id;
      this.quiz_successes = message.quiz_successes;
      this.quiz_failures = message.quiz_failures;
      this.reset = message.reset;
      this.extended = message.extended;
      this.tutorial = message.tutorial;
      this.level = message.level;
    }

    /**
     * Setters only store the value and return this for chaining. None of them validates input or
     * cross-checks any other field.
     */
    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder user(User user) {
      this.user = user;
      return this;
    }

    public Builder created_at(Integer created_at) {
      this.created_at = created_at;
      return this;
    }

    public Builder expires_at(Integer expires_at) {
      this.expires_at = expires_at;
      return this;
    }

    public Builder item(Item item) {
      this.item = item;
      return this;
    }

    public Builder media(Media media) {
      this.media = media;
      return this;
    }

    public Builder post(Post post) {
      this.post = post;
      return this;
    }

    public Builder bonus(Integer bonus) {
      this.bonus = bonus;
      return this;
    }

    public Builder completed_at(Integer completed_at) {
      this.completed_at = completed_at;
      return this;
    }

    public Builder type(Quest.Type type) {
      this.type = type;
      return this;
    }

    public Builder state(Integer state) {
      this.state = state;
      return this;
    }

    public Builder user_id(Integer user_id) {
      this.user_id = user_id;
      return this;
    }

    public Builder media_id(Integer media_id) {
      this.media_id = media_id;
      return this;
    }

    public Builder item_id(Integer item_id) {
      this.item_id = item_id;
      return this;
    }

    public Builder quiz_successes(Integer quiz_successes) {
      this.quiz_successes = quiz_successes;
      return this;
    }

    public Builder quiz_failures(Integer quiz_failures) {
      this.quiz_failures = quiz_failures;
      return this;
    }

    public Builder reset(Boolean reset) {
      this.reset = reset;
      return this;
    }

    public Builder extended(Boolean extended) {
      this.extended = extended;
      return this;
    }

    public Builder tutorial(Boolean tutorial) {
      this.tutorial = tutorial;
      return this;
    }

    public Builder level(Integer level) {
      this.level = level;
      return this;
    }

    @Override
    public Quest build() {
      return new Quest(this);
    }
  }

  /**
   * Reached only through Builder.build(). The copy is field for field with no defaulting, so null
   * builder fields remain null in the message.
   */
  private Quest(Quest.Builder builder) {
    super(builder);
    this.id = builder.id;
    this.user = builder.user;
    this.created_at = builder.created_at;
    this.expires_at = builder.expires_at;
    this.item = builder.item;
    this.media = builder.media;
    this.post = builder.post;
    this.bonus = builder.bonus;
    this.completed_at = builder.completed_at;
    this.type = builder.type;
    this.state = builder.state;
    this.user_id = builder.user_id;
    this.media_id = builder.media_id;
    this.item_id = builder.item_id;
    this.quiz_successes = builder.quiz_successes;
    this.quiz_failures = builder.quiz_failures;
    this.reset = builder.reset;
    this.extended = builder.extended;
    this.tutorial = builder.tutorial;
    this.level = builder.level;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof Quest)) return false;
    Quest o_ = (Quest) o;
    // Short-circuits at the first differing field and compares through the inherited two-argument
    // equals helper, so nested messages such as user are compared by their own equals.
    return equals(id, o_.id)
      && equals(user, o_.user)
      && equals(created_at, o_.created_at)
      && equals(expires_at, o_.expires_at)
      && equals(item, o_.item)
      && equals(media, o_.media)
      && equals(post, o_.post)
      && equals(bonus, o_.bonus)
      && equals(completed_at, o_.completed_at)
      && equals(type, o_.type)
      && equals(state, o_.state)
      && equals(user_id, o_.user_id)
      && equals(media_id, o_.media_id)
      && equals(item_id, o_.item_id)
      && equals(quiz_successes, o_.quiz_successes)
      && equals(quiz_failures, o_.quiz_failures)
      && equals(reset, o_.reset)
      && equals(extended, o_.extended)
      && equals(tutorial, o_.tutorial)
      && equals(level, o_.level);
  }

  @Override
  public int hashCode() {
    // Lazy cached hash over all twenty fields in declaration order, with multiplier 37 and 0 for
    // null. For a message with only id=3 set, result starts at 3 and is multiplied by 37 nineteen
    // more times, wrapping in int arithmetic. A result of 0 cannot be told apart from not yet
    // computed, so such a message is rehashed on each call.
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + (created_at != null ? created_at.hashCode() : 0);
      result = result * 37 + (expires_at != null ? expires_at.hashCode() : 0);
      result = result * 37 + (item != null ? item.hashCode() : 0);
      result = result * 37 + (media != null ? media.hashCode() : 0);
      result = result * 37 + (post != null ? post.hashCode() : 0);
      result = result * 37 + (bonus != null ? bonus.hashCode() : 0);
      result = result * 37 + (completed_at != null ? completed_at.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (state != null ? state.hashCode() : 0);
      result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
      result = result * 37 + (media_id != null ? media_id.hashCode() : 0);
      result = result * 37 + (item_id != null ? item_id.hashCode() : 0);
      result = result * 37 + (quiz_successes != null ? quiz_successes.hashCode() : 0);
      result = result * 37 + (quiz_failures != null ? quiz_failures.hashCode() : 0);
      result = result * 37 + (reset != null ? reset.hashCode() : 0);
      result = result * 37 + (extended != null ? extended.hashCode() : 0);
      result = result * 37 + (tutorial != null ? tutorial.hashCode() : 0);
      result = result * 37 + (level != null ? level.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
