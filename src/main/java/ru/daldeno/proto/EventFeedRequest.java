/*
 * Search-and-page request for an event feed, made of an optional Fetch for paging (tag 1), an
 * optional search key (tag 2) and an unsigned filter mask (tag 3). The nested Filter enum lists
 * the bit values from which the mask is built. No field is REQUIRED, so build() never checks
 * fields and an empty request can be built. Equality and hashing cover all three fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;

public final class EventFeedRequest extends Message {

  public static final String DEFAULT_KEY = "";
  /**
   * Zero matches FILTER_NONE, the mask that applies no filter.
   */
  public static final Integer DEFAULT_FILTER = 0;
  /**
   * paging fields
   */
  @ProtoField(tag = 1)
  public final Fetch paging;
  /**
   * search keyphrase
   */
  @ProtoField(tag = 2, type = STRING)
  public final String key;
  /**
   * Mask of filter (0 = no filter)
   */
  @ProtoField(tag = 3, type = UINT32)
  public final Integer filter;

  private EventFeedRequest(Builder builder) {
    super(builder);
    this.paging = builder.paging;
    this.key = builder.key;
    // The filter is held as an Integer rather than a Filter, so several enum values can be
    // combined. For example, FILTER_QUEST | FILTER_POST gives 1 | 4 = 5.
    this.filter = builder.filter;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof EventFeedRequest)) return false;
    EventFeedRequest o = (EventFeedRequest) other;
    return equals(paging, o.paging)
        && equals(key, o.key)
        && equals(filter, o.filter);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = paging != null ? paging.hashCode() : 0;
      result = result * 37 + (key != null ? key.hashCode() : 0);
      result = result * 37 + (filter != null ? filter.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<EventFeedRequest> {

    public Fetch paging;
    public String key;
    public Integer filter;

    public Builder() {
    }

    public Builder(EventFeedRequest message) {
      super(message);
      if (message == null) return;
      this.paging = message.paging;
      this.key = message.key;
      this.filter = message.filter;
    }

    /**
     * paging fields
     */
    public Builder paging(Fetch paging) {
      this.paging = paging;
      return this;
    }

    /**
     * search keyphrase
     */
    public Builder key(String key) {
      this.key = key;
      return this;
    }

    /**
     * Mask of filter (0 = no filter)
     */
    public Builder filter(Integer filter) {
      // Any int is stored as given. Nothing checks that only known bits are set.
      this.filter = filter;
      return this;
    }

    @Override
    public EventFeedRequest build() {
      return new EventFeedRequest(this);
    }
  }

  /**
   * After FILTER_NONE, each value is a distinct power of two, so each kind owns one bit of the
   * filter mask and the values can be OR-ed together.
   */
  public enum Filter implements ProtoEnum {
    FILTER_NONE(0),
    FILTER_QUEST(1),
    FILTER_QUIZ(2),
    FILTER_POST(4);

    private final int value;

    private Filter(int value) {
      this.value = value;
    }

    /**
     * Returns the number sent on the wire for this constant, which is also its bit in the mask.
     */
    @Override public int getValue() {
      return value;
    }
  }
}
