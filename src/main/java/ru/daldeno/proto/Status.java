/*
 * Immutable Wire message that reports whether an operation succeeded, with optional message text.
 * The other response types in this package embed it as their required first field. success is
 * required, so build() refuses a Builder in which it is null.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Status extends Message {

  public static final String DEFAULT_MESSAGE = "";

  /**
   * The constructor does not apply this or DEFAULT_MESSAGE; an unset message stays null, and
   * readers substitute the defaults themselves.
   */
  public static final Boolean DEFAULT_SUCCESS = false;

  @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.BOOL)
  public final Boolean success;

  @ProtoField(tag = 2, type = Datatype.STRING)
  public final String message;

  private Status(Builder builder) {
    super(builder);
    this.success = builder.success;
    this.message = builder.message;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Status)) return false;
    Status o = (Status) other;
    return equals(success, o.success)
        && equals(message, o.message);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: success=true and message=null give Boolean.TRUE.hashCode() 1231, then 1231*37+0 =
      // 45547; success=false gives 1237*37 = 45769.
      result = success != null ? success.hashCode() : 0;
      result = result * 37 + (message != null ? message.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Status> {

    public Boolean success;

    public String message;

    public Builder() {
    }

    public Builder(Status message) {
      super(message);
      if (message == null) return;
      this.success = message.success;
      this.message = message.message;
    }

    public Builder success(Boolean success) {
      this.success = success;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    @Override
    public Status build() {
      // Throws through checkRequiredFields when success was never set, so a Status built here
      // carries an explicit true or false.
      checkRequiredFields();
      return new Status(this);
    }
  }
}
