/*
 * Sends a single required string key in an immutable request made through the nested Builder.
 * build refuses to construct it while key is null.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class RegisterForPushRequest extends Message {

  /**
   * Because key is required, build never lets this default stand in for a missing value.
   */
  public static final String DEFAULT_KEY = "";

  @ProtoField(tag = 1, type = STRING, label = REQUIRED)
  public final String key;

  private RegisterForPushRequest(Builder builder) {
    super(builder);
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RegisterForPushRequest)) return false;
    RegisterForPushRequest o = (RegisterForPushRequest) other;
    return equals(key, o.key);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = key != null ? key.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<RegisterForPushRequest> {

    public String key;

    public Builder() {
    }

    public Builder(RegisterForPushRequest message) {
      super(message);
      if (message == null) return;
      this.key = message.key;
    }

    /**
     * Any non-null string satisfies the required check in build, which tests only whether the
     * field is set.
     */
    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public RegisterForPushRequest build() {
      checkRequiredFields();
      return new RegisterForPushRequest(this);
    }
  }
}
