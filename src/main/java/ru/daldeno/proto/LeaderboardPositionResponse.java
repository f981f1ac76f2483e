/*
 * Returns a position in a leaderboard as a Wire protobuf message with a required status and an
 * optional position. The Builder gathers both, build checks that status is set, and the private
 * constructor copies them into final fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class LeaderboardPositionResponse extends Message {

  /**
   * Not applied by the constructor: an unset position stays null, so readers must substitute this
   * 0 themselves.
   */
  public static final Integer DEFAULT_POSITION = 0;

  /** код результата выполнения запроса **/
  @ProtoField(tag = 1, label = Message.Label.REQUIRED)
  public final Status status;

  /** позиция в списке рейтинга **/
  @ProtoField(tag = 2, type = Message.Datatype.UINT32)
  public final Integer position;

  private LeaderboardPositionResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    // position is a uint32 on the wire held in a signed Integer, so positions above 2147483647
    // would read as negative.
    this.position = builder.position;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LeaderboardPositionResponse)) return false;
    LeaderboardPositionResponse o = (LeaderboardPositionResponse) other;
    return equals(status, o.status)
        && equals(position, o.position);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // With status null and position 5 the hash is 0*37+5 = 5; with both null it is 0, which is
      // recomputed on every call because 0 marks an empty cache.
      result = result * 37 + (position != null ? position.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<LeaderboardPositionResponse> {

    public Status status;

    public Integer position;

    public Builder() {
    }

    public Builder(LeaderboardPositionResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.position = message.position;
    }

    /** код результата выполнения запроса **/
    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    /** позиция в списке рейтинга **/
    public Builder position(Integer position) {
      this.position = position;
      return this;
    }

    @Override
    public LeaderboardPositionResponse build() {
      checkRequiredFields();
      return new LeaderboardPositionResponse(this);
    }
  }
}
