/*
 * Declares a Wire message with no fields, so every instance carries the same content. For that
 * reason equals accepts any QuestResultRequest and hashCode is always 0.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;

public final class QuestResultRequest extends Message {

  private QuestResultRequest(Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object other) {
    return (other instanceof QuestResultRequest);
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<QuestResultRequest> {

    public Builder() {
    }

    public Builder(QuestResultRequest message) {
      super(message);
    }

    @Override
    public QuestResultRequest build() {
      return new QuestResultRequest(this);
    }
  }
}
