/*
 * Envelope message built with Wire, holding a required Type (request, response or error), an
 * optional uint32 id, a Function enum, a raw byte buffer and a Version. Callers fill a Builder and
 * call build, which rejects a missing type; the private constructor then copies the builder's
 * fields. equals and hashCode use all five fields. The constructor does not apply the DEFAULT_
 * constants, so an optional field left unset is null on the object.
 */
package ru.daldeno.proto;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Function;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class Packet extends Message {

  public enum Type implements ProtoEnum {
    REQUEST(0),
    RESPONSE(1),
    ERROR(2);

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    /**
     * Return the constant's value.
     */
    public int getValue() {
      return value;
    }
  }

  public static final Type DEFAULT_TYPE = Type.REQUEST;
  public static final Integer DEFAULT_ID = 0;
  public static final Function DEFAULT_FUNCTION = Function.FUNC_USER;
  public static final ByteString DEFAULT_BUFFER = ByteString.EMPTY;

  /**
   * default: REQUEST
   */
  @ProtoField(tag = 1, label = REQUIRED, type = ENUM)
  public final Type type;

  /**
   * id is UINT32 on the wire but is held in a signed Integer, so an id of 2^31 or more reads back
   * as a negative number.
   */
  @ProtoField(tag = 2, type = UINT32)
  public final Integer id;

  @ProtoField(tag = 3, type = ENUM)
  public final Function function;

  /**
   * buffer is opaque bytes to this class; nothing here parses it.
   */
  @ProtoField(tag = 4, type = BYTES)
  public final ByteString buffer;

  @ProtoField(tag = 5)
  public final Version version;

  private Packet(Builder builder) {
    super(builder);
    this.type = builder.type;
    this.id = builder.id;
    this.function = builder.function;
    this.buffer = builder.buffer;
    this.version = builder.version;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Packet)) return false;
    Packet o = (Packet) other;
    return equals(type, o.type)
        && equals(id, o.id)
        && equals(function, o.function)
        && equals(buffer, o.buffer)
        && equals(version, o.version);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each field folds in as result*37 plus its hash, with null counting as 0. If all five
      // fields are unset, the result stays at the not-yet-computed marker 0, so it is recomputed
      // on each call.
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (id != null ? id.hashCode() : 0);
      result = result * 37 + (function != null ? function.hashCode() : 0);
      result = result * 37 + (buffer != null ? buffer.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Packet> {

    public Type type;

    public Integer id;

    public Function function;

    public ByteString buffer;

    public Version version;

    public Builder() {
    }

    public Builder(Packet message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.id = message.id;
      this.function = message.function;
      this.buffer = message.buffer;
      this.version = message.version;
    }

    /**
     * default: REQUEST
     */
    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder function(Function function) {
      this.function = function;
      return this;
    }

    public Builder buffer(ByteString buffer) {
      this.buffer = buffer;
      return this;
    }

    public Builder version(Version version) {
      this.version = version;
      return this;
    }

    @Override
    public Packet build() {
      // checkRequiredFields fails the build when type is null; type is the only field with the
      // REQUIRED label.
      checkRequiredFields();
      return new Packet(this);
    }
  }
}
