/*
 * Wraps one required Post entry in an immutable request made through the nested Builder. build
 * checks that entry is present before constructing.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuizIgnoreRequest extends Message {

  @ProtoField(tag = 1, label = REQUIRED)
  public final ru.daldeno.proto.entities.Post entry;

  private QuizIgnoreRequest(Builder builder) {
    super(builder);
    this.entry = builder.entry;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuizIgnoreRequest)) return false;
    QuizIgnoreRequest o = (QuizIgnoreRequest) other;
    // Equality depends only on entry, so two requests holding equal Post values are equal, and the
    // hash below is the Post's own hash.
    return equals(entry, o.entry);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = entry != null ? entry.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuizIgnoreRequest> {

    public ru.daldeno.proto.entities.Post entry;

    public Builder() {
    }

    /**
     * Shares the entry reference from message. A null message leaves entry unset.
     */
    public Builder(QuizIgnoreRequest message) {
      super(message);
      if (message == null) return;
      this.entry = message.entry;
    }

    public Builder entry(ru.daldeno.proto.entities.Post entry) {
      this.entry = entry;
      return this;
    }

    @Override
    public QuizIgnoreRequest build() {
      checkRequiredFields();
      return new QuizIgnoreRequest(this);
    }
  }
}
