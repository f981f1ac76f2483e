/*
 * Defines an immutable Wire protobuf message for a confirmation. It holds an id, a Type enum, the
 * user as a nested User and as a separate user_id, an endpoint string, a code string and a FIXED32
 * sent_at. Every field is optional. The nested Builder collects values, and build copies them into
 * the final fields without any check. equals compares all seven fields, and hashCode combines them
 * with factor 37 and caches the result.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class Confirmation extends Message {

  public static final String DEFAULT_CODE = "";
  public static final String DEFAULT_ENDPOINT = "";
  public static final Integer DEFAULT_ID = 0;
  /**
   * Type has no 0 constant, so the default is CONFIRM_PASSWORD (wire value 1), following the
   * proto2 rule that an enum defaults to its first declared constant.
   */
  public static final Type DEFAULT_TYPE = Type.CONFIRM_PASSWORD;
  public static final Integer DEFAULT_SENT_AT = 0;
  public static final Integer DEFAULT_USER_ID = 0;

  @ProtoField(tag = 1, type = Datatype.UINT32)
  public final Integer id;

  /**
   * The enum is written as Type.getValue(), not as its ordinal.
   */
  @ProtoField(tag = 2, type = Datatype.ENUM)
  public final Type type;

  /**
   * The user and user_id fields are independent, and nothing keeps them consistent with each
   * other.
   */
  @ProtoField(tag = 3)
  public final User user;

  @ProtoField(tag = 4, type = Datatype.STRING)
  public final String endpoint;

  @ProtoField(tag = 5, type = Datatype.STRING)
  public final String code;

  /**
   * FIXED32 always takes four bytes on the wire, whatever the value.
   */
  @ProtoField(tag = 6, type = Datatype.FIXED32)
  public final Integer sent_at;

  @ProtoField(tag = 7, type = Datatype.UINT32)
  public final Integer user_id;

  private Confirmation(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.type = builder.type;
    this.user = builder.user;
    this.endpoint = builder.endpoint;
    this.code = builder.code;
    this.sent_at = builder.sent_at;
    this.user_id = builder.user_id;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Confirmation)) return false;
    Confirmation o = (Confirmation) other;
    return equals(id, o.id)
        && equals(type, o.type)
        && equals(user, o.user)
        && equals(endpoint, o.endpoint)
        && equals(code, o.code)
        && equals(sent_at, o.sent_at)
        && equals(user_id, o.user_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      // type hashes through Enum.hashCode, which is identity-based. The cached hash can therefore
      // differ between JVM runs while equality still holds.
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + (endpoint != null ? endpoint.hashCode() : 0);
      result = result * 37 + (code != null ? code.hashCode() : 0);
      result = result * 37 + (sent_at != null ? sent_at.hashCode() : 0);
      result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public enum Type implements ProtoEnum {
    /**
     * Numbering starts at 1, so getValue differs from ordinal: CONFIRM_PASSWORD has ordinal 0 but
     * value 1.
     */
    CONFIRM_PASSWORD(1),
    /**
     * Email Confirmation
     */
    CONFIRM_EMAIL(2);

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  public static final class Builder extends Message.Builder<Confirmation> {

    public Integer id;
    public Type type;
    public User user;
    public String endpoint;
    public String code;
    public Integer sent_at;
    public Integer user_id;

    public Builder() {
    }

    /**
     * Copies each field from an existing confirmation for editing; a null message leaves the
     * builder empty.
     */
    public Builder(Confirmation message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.type = message.type;
      this.user = message.user;
      this.endpoint = message.endpoint;
      this.code = message.code;
      this.sent_at = message.sent_at;
      this.user_id = message.user_id;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder user(User user) {
      this.user = user;
      return this;
    }

    public Builder endpoint(String endpoint) {
      this.endpoint = endpoint;
      return this;
    }

    /**
     * confirmation code
     */
    public Builder code(String code) {
      this.code = code;
      return this;
    }

    public Builder sent_at(Integer sent_at) {
      this.sent_at = sent_at;
      return this;
    }

    public Builder user_id(Integer user_id) {
      this.user_id = user_id;
      return this;
    }

    @Override
    public Confirmation build() {
      // No field is REQUIRED, so this build skips checkRequiredFields and accepts a builder with
      // any field null.
      return new Confirmation(this);
    }
  }
}
