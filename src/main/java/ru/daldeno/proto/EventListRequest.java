/*
 * Request that lists FeedUnit identifiers (tag 1, repeated) whose events are wanted. No field is
 * REQUIRED, so build() skips checks. The constructor stores an unmodifiable copy of the builder's
 * list.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.FeedUnit;

import static com.squareup.wire.Message.Label.REPEATED;

public final class EventListRequest extends Message {

  /**
   * List of identifiers.
   */
  public static final List<FeedUnit> DEFAULT_UNITS = Collections.emptyList();
  /**
   * List of identifiers.
   */
  @ProtoField(label = REPEATED, tag = 1)
  public final List<FeedUnit> units;

  private EventListRequest(Builder builder) {
    super(builder);
    this.units = immutableCopyOf(builder.units);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof EventListRequest)) return false;
    EventListRequest o = (EventListRequest) other;
    return equals(units, o.units);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With a single field, the cached hash is the list hash, or 1 when the list is null. An
      // empty list also hashes to 1 under the List contract.
      result = units != null ? units.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<EventListRequest> {

    public List<FeedUnit> units;

    public Builder() {
    }

    public Builder(EventListRequest message) {
      super(message);
      if (message == null) return;
      this.units = copyOf(message.units);
    }

    /**
     * List of identifiers.
     */
    public Builder units(List<FeedUnit> units) {
      // Rejects a list that contains null elements.
      this.units = checkForNulls(units);
      return this;
    }

    @Override
    public EventListRequest build() {
      // No required-field check is made, because units is repeated rather than REQUIRED.
      return new EventListRequest(this);
    }
  }
}
