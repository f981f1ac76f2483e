/*
 * Holds four optional fields as an immutable Wire protobuf message: a uint32 state, a Fetch used
 * for paging, a string key and a uint32 walk_id. The Builder setters only assign values, and
 * build() copies them into the private constructor without any required-field check. equals
 * compares all four fields. hashCode folds them in declaration order with multiplier 37 and caches
 * the non-zero result.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;

public final class QuestFeedRequest extends Message {

  /**
   * These defaults are not applied by the constructor. Unset fields remain null, and readers
   * choose these fallbacks themselves.
   */
  public static final Integer DEFAULT_STATE = 0;
  public static final String DEFAULT_KEY = "";
  public static final Integer DEFAULT_WALK_ID = 0;


  /**
   * UINT32 is unsigned on the wire but stored in a signed Integer, so values from 2^31 upward read
   * back as negative.
   */
  @ProtoField(tag = 1, type = UINT32)
  public final Integer state;


  @ProtoField(tag = 2)
  public final Fetch paging;


  @ProtoField(tag = 3, type = STRING)
  public final String key;


  @ProtoField(tag = 4, type = UINT32)
  public final Integer walk_id;

  private QuestFeedRequest(Builder builder) {
    super(builder);
    this.state = builder.state;
    this.paging = builder.paging;
    this.key = builder.key;
    this.walk_id = builder.walk_id;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestFeedRequest)) return false;
    QuestFeedRequest o = (QuestFeedRequest) other;
    return equals(state, o.state)
        && equals(paging, o.paging)
        && equals(key, o.key)
        && equals(walk_id, o.walk_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: state 2 and walk_id 5 with paging and key null give ((2 * 37) * 37) * 37 + 5 =
      // 101311. If all four fields are null the result is 0, which is never cached.
      result = state != null ? state.hashCode() : 0;
      result = result * 37 + (paging != null ? paging.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      result = result * 37 + (walk_id != null ? walk_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestFeedRequest> {

    public Integer state;
    public Fetch paging;
    public String key;
    public Integer walk_id;

    public Builder() {
    }

    public Builder(QuestFeedRequest message) {
      super(message);
      if (message == null) return;
      this.state = message.state;
      this.paging = message.paging;
      this.key = message.key;
      this.walk_id = message.walk_id;
    }


    public Builder state(Integer state) {
      this.state = state;
      return this;
    }


    public Builder paging(Fetch paging) {
      this.paging = paging;
      return this;
    }


    public Builder key(String key) {
      this.key = key;
      return this;
    }


    public Builder walk_id(Integer walk_id) {
      this.walk_id = walk_id;
      return this;
    }

    @Override
    public QuestFeedRequest build() {
      return new QuestFeedRequest(this);
    }
  }
}
