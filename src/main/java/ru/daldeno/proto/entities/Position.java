/*
 * Immutable Wire protobuf message with six tagged fields: an id, a nested User alongside a
 * separate user_id, created_at and duration, and a nested Geo. Its Builder collects values and
 * build() hands them to the private constructor. equals and hashCode span all six fields, and the
 * hash is cached after its first computation.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Position extends Message {

  /**
   * Defaults exist only for the four numeric fields; the constructor ignores them, so unset fields
   * stay null.
   */
  public static final Integer DEFAULT_ID = 0;
  public static final Integer DEFAULT_CREATED_AT = 0;
  public static final Integer DEFAULT_DURATION = 0;
  public static final Integer DEFAULT_USER_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer id;

  @ProtoField(tag = 2)
  public final User user;

  /**
   * created_at and duration are FIXED32, which always takes four bytes on the wire and is
   * unsigned, so values past 2147483647 show up as negative in these Integers.
   */
  @ProtoField(tag = 3, type = Message.Datatype.FIXED32)
  public final Integer created_at;

  @ProtoField(tag = 4, type = Message.Datatype.FIXED32)
  public final Integer duration;

  @ProtoField(tag = 5)
  public final Geo geo;

  @ProtoField(tag = 6, type = Message.Datatype.UINT32)
  public final Integer user_id;

  private Position(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.user = builder.user;
    this.created_at = builder.created_at;
    this.duration = builder.duration;
    this.geo = builder.geo;
    this.user_id = builder.user_id;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Position)) return false;
    Position o = (Position)other;
    return equals(id, o.id)
        && equals(user, o.user)
        && equals(created_at, o.created_at)
        && equals(duration, o.duration)
        && equals(geo, o.geo)
        && equals(user_id, o.user_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Fields are folded in declaration order, multiplying by 37 at each step; with only id = 2
      // set, the result is 2 * 37^5 = 138687914.
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + (created_at != null ? created_at.hashCode() : 0);
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      result = result * 37 + (geo != null ? geo.hashCode() : 0);
      result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Position> {

    public Integer id;
    public User user;
    public Integer created_at;
    public Integer duration;
    public Geo geo;
    public Integer user_id;

    public Builder() {
    }

    /**
     * A null message yields an empty builder; the nested user and geo are shared by reference with
     * the source message.
     */
    public Builder(Position message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.user = message.user;
      this.created_at = message.created_at;
      this.duration = message.duration;
      this.geo = message.geo;
      this.user_id = message.user_id;
    }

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

    public Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    public Builder geo(Geo geo) {
      this.geo = geo;
      return this;
    }

    public Builder user_id(Integer user_id) {
      this.user_id = user_id;
      return this;
    }

    @Override
    public Position build() {
      return new Position(this);
    }
  }
}
