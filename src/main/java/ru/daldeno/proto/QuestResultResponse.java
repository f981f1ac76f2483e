/*
 * Holds an immutable reply of two required fields, a status and an unsigned 32-bit count,
 * assembled through the nested Builder. Callers fill the Builder with its chained setters, then
 * call build. build checks the required fields before the private constructor copies the builder's
 * values. equals and hashCode compare and hash both fields in tag order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuestResultResponse extends Message {

  /**
   * The constructor never substitutes this value. Because completed is required, build refuses a
   * null one instead.
   */
  public static final Integer DEFAULT_COMPLETED = 0;

  @ProtoField(tag = 1, label = REQUIRED)
  public final Status status;

  @ProtoField(tag = 2, label = REQUIRED, type = UINT32)
  public final Integer completed;

  private QuestResultResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.completed = builder.completed;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestResultResponse)) return false;
    QuestResultResponse o = (QuestResultResponse) other;
    return equals(status, o.status)
        && equals(completed, o.completed);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // A zero cache means the hash is not yet computed. For example, status null and completed 5
    // give 0*37+5 = 5, which is stored for later calls. A true result of 0 is recomputed on every
    // call.
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (completed != null ? completed.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuestResultResponse> {

    public Status status;

    public Integer completed;

    public Builder() {
    }

    public Builder(QuestResultResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.completed = message.completed;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder completed(Integer completed) {
      this.completed = completed;
      return this;
    }

    @Override
    public QuestResultResponse build() {
      checkRequiredFields();
      return new QuestResultResponse(this);
    }
  }
}
