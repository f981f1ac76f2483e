/*
 * Response carrying a required status header (tag 1) and a repeated list of Event records (tag 2).
 * The Builder collects both fields, and build() requires the status. The private constructor makes
 * an unmodifiable copy of the events list, so the message stays fixed and its cached hash stays
 * valid.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Event;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class EventListResponse extends Message {

  /**
   * Shared empty fallback for readers of the events list. The constructor never reads this
   * constant.
   */
  public static final List<Event> DEFAULT_EVENTS = Collections.emptyList();
  /**
   * Response header.
   */
  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;
  /**
   * Response body.
   */
  @ProtoField(label = REPEATED, tag = 2)
  public final List<Event> events;

  private EventListResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.events = immutableCopyOf(builder.events);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof EventListResponse)) return false;
    EventListResponse o = (EventListResponse) other;
    return equals(status, o.status)
        && equals(events, o.events);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // For example, a status hash of 4 and an empty events list (hash 1) give 4*37+1 = 149.
      result = result * 37 + (events != null ? events.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<EventListResponse> {

    public Status status;
    public List<Event> events;

    public Builder() {
    }

    public Builder(EventListResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      // Takes a separate copy, so edits through this builder leave the source message's list
      // untouched.
      this.events = copyOf(message.events);
    }

    /**
     * Response header.
     */
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /**
     * Response body.
     */
    public Builder events(List<Event> events) {
      // Rejects a list that contains null elements.
      this.events = checkForNulls(events);
      return this;
    }

    @Override
    public EventListResponse build() {
      // Throws if status is null.
      checkRequiredFields();
      return new EventListResponse(this);
    }
  }
}
