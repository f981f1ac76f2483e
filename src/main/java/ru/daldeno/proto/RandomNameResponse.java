/*
 * Returns a required status and an optional string name in an immutable reply produced by the
 * nested Builder. build checks status before the private constructor copies both values. equals
 * and hashCode cover the pair.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class RandomNameResponse extends Message {

  /**
   * The constructor never uses this constant, so a reply built without name carries null there.
   */
  public static final String DEFAULT_NAME = "";

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  @ProtoField(tag = 2, type = STRING)
  public final String name;

  private RandomNameResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.name = builder.name;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RandomNameResponse)) return false;
    RandomNameResponse o = (RandomNameResponse) other;
    return equals(status, o.status)
        && equals(name, o.name);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // Name is folded in after status with a factor of 37. When status is null, the result is
      // just name's String hash, which is cached unless it equals 0.
      result = result * 37 + (name != null ? name.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<RandomNameResponse> {

    public Status status;

    public String name;

    public Builder() {
    }

    public Builder(RandomNameResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.name = message.name;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    @Override
    public RandomNameResponse build() {
      checkRequiredFields();
      return new RandomNameResponse(this);
    }
  }
}
