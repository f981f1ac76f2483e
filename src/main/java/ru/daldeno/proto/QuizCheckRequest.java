/*
 * Bundles two required values, a Post entry and a Geo location, into an immutable request built by
 * the nested Builder. Both must be set before build, which checks the required fields and only
 * then hands the builder to the private constructor. equals and hashCode combine the two values in
 * tag order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuizCheckRequest extends Message {

  /**
   * Both fields carry the REQUIRED label, which is what checkRequiredFields inspects when build is
   * called.
   */
  @ProtoField(tag = 1, label = REQUIRED)
  public final ru.daldeno.proto.entities.Post entry;

  @ProtoField(tag = 2, label = REQUIRED)
  public final ru.daldeno.proto.entities.Geo location;

  private QuizCheckRequest(Builder builder) {
    super(builder);
    this.entry = builder.entry;
    this.location = builder.location;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuizCheckRequest)) return false;
    QuizCheckRequest o = (QuizCheckRequest) other;
    return equals(entry, o.entry)
        && equals(location, o.location);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = entry != null ? entry.hashCode() : 0;
      result = result * 37 + (location != null ? location.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuizCheckRequest> {

    public ru.daldeno.proto.entities.Post entry;

    public ru.daldeno.proto.entities.Geo location;

    public Builder() {
    }

    public Builder(QuizCheckRequest message) {
      super(message);
      if (message == null) return;
      this.entry = message.entry;
      this.location = message.location;
    }

    /**
     * Setters return the builder so calls chain, as in new Builder().entry(p).location(g).build().
     * Stopping after entry alone fails the required check.
     */
    public Builder entry(ru.daldeno.proto.entities.Post entry) {
      this.entry = entry;
      return this;
    }

    public Builder location(ru.daldeno.proto.entities.Geo location) {
      this.location = location;
      return this;
    }

    @Override
    public QuizCheckRequest build() {
      checkRequiredFields();
      return new QuizCheckRequest(this);
    }
  }
}
