/*
 * Defines an immutable Wire protobuf message with two required fields: a string code and a boolean
 * active flag. Instances are made only through the nested Builder. Its chained setters fill the
 * fields, and build checks that both required fields are set before copying them into the message.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Color extends Message {

  public static final String DEFAULT_CODE = "";
  public static final Boolean DEFAULT_ACTIVE = false;

  @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.STRING)
  public final String code;

  @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.BOOL)
  public final Boolean active;

  private Color(Builder builder) {
    super(builder);
    this.code = builder.code;
    this.active = builder.active;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Color)) return false;
    Color o = (Color) other;
    return equals(code, o.code)
        && equals(active, o.active);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, and 0 means it has not been computed yet. A
    // hash that truly equals 0 is therefore recomputed on every call. For example, code "a" (hash
    // 97) with active true (hash 1231) gives 97*37+1231 = 4820.
    int result = hashCode;
    if (result == 0) {
      result = code != null ? code.hashCode() : 0;
      result = result * 37 + (active != null ? active.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Color> {

    public String code;
    public Boolean active;

    public Builder() {
    }

    public Builder(Color message) {
      super(message);
      if (message == null) return;
      this.code = message.code;
      this.active = message.active;
    }

    public Builder code(String code) {
      this.code = code;
      return this;
    }

    public Builder active(Boolean active) {
      this.active = active;
      return this;
    }

    @Override
    public Color build() {
      // Wire's checkRequiredFields fails here if code or active is still null, so a partly filled
      // builder never yields a Color.
      checkRequiredFields();
      return new Color(this);
    }
  }
}
