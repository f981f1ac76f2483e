/*
 * Immutable protobuf message, built on Wire's Message base, that carries three optional settings:
 * an active flag, an offset and a limit. Callers set values through the Builder's chained setters
 * and call build(), which passes the builder to the private constructor. Builder(Fetch) starts a
 * new builder from an existing message. Fields left unset stay null, because neither the
 * constructor nor build() reads the DEFAULT_ constants.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Fetch extends Message {

  public static final Boolean DEFAULT_ACTIVE = false;
  public static final Integer DEFAULT_OFFSET = 0;
  public static final Integer DEFAULT_LIMIT = 10;

  @ProtoField(tag = 1, type = Message.Datatype.BOOL)
  public final Boolean active;

  @ProtoField(tag = 2, type = Message.Datatype.UINT32)
  public final Integer offset;

  @ProtoField(tag = 3, type = Message.Datatype.UINT32)
  public final Integer limit;

  private Fetch(Builder builder) {
    super(builder);
    this.active = builder.active;
    this.offset = builder.offset;
    this.limit = builder.limit;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Fetch)) return false;
    Fetch o = (Fetch) other;
    return equals(active, o.active)
        && equals(offset, o.offset)
        && equals(limit, o.limit);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. For
    // example, with active=false, offset=0 and limit=10 the hash is (1237*37+0)*37+10 = 1693463. A
    // Fetch with all three fields null hashes to 0, so it is recomputed on every call.
    return result != 0 ? result : (hashCode = (((active != null ? active.hashCode() : 0) * 37 + (offset != null ? offset.hashCode() : 0)) * 37 + (limit != null ? limit.hashCode() : 0)));
  }

  public static final class Builder extends Message.Builder<Fetch> {

    public Boolean active;
    public Integer offset;
    public Integer limit;

    public Builder() {
    }

    public Builder(Fetch message) {
      super(message);
      if (message == null) return;
      this.active = message.active;
      this.offset = message.offset;
      this.limit = message.limit;
    }

    public Builder active(Boolean active) {
      this.active = active;
      return this;
    }

    public Builder offset(Integer offset) {
      this.offset = offset;
      return this;
    }

    public Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public Fetch build() {
      return new Fetch(this);
    }
  }
}
