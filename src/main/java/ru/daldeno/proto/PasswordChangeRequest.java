/*
 * Message carrying two optional strings, old and _new, for a password change. Both are plain
 * STRING fields, so the Builder's build does no required-field check and may produce a message
 * with either or both null. equals compares both strings, and hashCode combines them.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class PasswordChangeRequest extends Message {

  public static final String DEFAULT_OLD = "";
  public static final String DEFAULT_NEW = "";

  @ProtoField(tag = 1, type = STRING)
  public final String old;

  @ProtoField(tag = 2, type = STRING)
  public final String _new;

  private PasswordChangeRequest(Builder builder) {
    super(builder);
    this.old = builder.old;
    this._new = builder._new;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PasswordChangeRequest)) return false;
    PasswordChangeRequest o = (PasswordChangeRequest) other;
    return equals(old, o.old)
        && equals(_new, o._new);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With old set to "a" (hash 97) and _new unset, the hash is 97*37+0 = 3589. If both are
      // null, the 0 result is recomputed on every call rather than cached.
      result = old != null ? old.hashCode() : 0;
      result = result * 37 + (_new != null ? _new.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PasswordChangeRequest> {

    public String old;

    public String _new;

    public Builder() {
    }

    public Builder(PasswordChangeRequest message) {
      super(message);
      if (message == null) return;
      this.old = message.old;
      this._new = message._new;
    }

    public Builder old(String old) {
      this.old = old;
      return this;
    }

    public Builder _new(String _new) {
      this._new = _new;
      return this;
    }

    @Override
    public PasswordChangeRequest build() {
      return new PasswordChangeRequest(this);
    }
  }
}
