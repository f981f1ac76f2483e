/*
 * Holds an immutable three-field Wire message (id, score, type) built through its nested Builder.
 * Unlike Event, none of its fields are REQUIRED and build() skips checkRequiredFields(), so any
 * field may be null in the built message. equals compares all three fields, and hashCode caches a
 * result * 37 + h combination in the inherited hashCode field.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.FLOAT;
import static com.squareup.wire.Message.Datatype.UINT32;

public final class FeedUnit extends Message {

  public static final Integer DEFAULT_ID = 0;
  /**
   * These defaults are not applied by the Builder or the constructor; an unset score stays null.
   */
  public static final Float DEFAULT_SCORE = 0F;
  public static final Entity DEFAULT_TYPE = Entity.ENTITY_USER;

  @ProtoField(tag = 1, type = UINT32) public final Integer id;
  @ProtoField(tag = 2, type = FLOAT) public final Float score;
  @ProtoField(tag = 3, type = ENUM) public final Entity type;

  private FeedUnit(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.score = builder.score;
    this.type = builder.type;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FeedUnit)) return false;
    FeedUnit o = (FeedUnit) other;
    return equals(id, o.id)
        && equals(score, o.score)
        && equals(type, o.type);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      // score contributes Float.hashCode, derived from the float's bit pattern, so 0F and -0F hash
      // differently.
      result = result * 37 + (score != null ? score.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FeedUnit> {

    public Integer id;
    public Float score;
    public Entity type;

    public Builder() {
    }

    public Builder(FeedUnit message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.score = message.score;
      this.type = message.type;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder score(Float score) {
      this.score = score;
      return this;
    }

    public Builder type(Entity type) {
      this.type = type;
      return this;
    }

    /**
     * No required-field check here, so a FeedUnit with every field null can be built.
     */
    @Override public FeedUnit build() {
      return new FeedUnit(this);
    }
  }
}
