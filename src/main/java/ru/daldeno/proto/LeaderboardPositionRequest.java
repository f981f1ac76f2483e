/*
 * Requests a position in one leaderboard through a Wire protobuf message whose only field is the
 * required leaderboard enum; the Builder sets it, build checks it, and equals and hashCode use it
 * alone.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Leaderboard;

public final class LeaderboardPositionRequest extends Message {

  /**
   * build does not fill in this default, so a builder without leaderboard fails
   * checkRequiredFields instead of falling back to LEADERBOARD_KARMA.
   */
  public static final Leaderboard DEFAULT_LEADERBOARD = Leaderboard.LEADERBOARD_KARMA;

  /** По какому списку ждем позицию **/
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final Leaderboard leaderboard;

  private LeaderboardPositionRequest(Builder builder) {
    super(builder);
    this.leaderboard = builder.leaderboard;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LeaderboardPositionRequest)) return false;
    LeaderboardPositionRequest o = (LeaderboardPositionRequest) other;
    return equals(leaderboard, o.leaderboard);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Enum hashCode is identity-based, so this cached value can differ between JVM runs and
      // should not be stored.
      result = leaderboard != null ? leaderboard.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<LeaderboardPositionRequest> {

    public Leaderboard leaderboard;

    public Builder() {
    }

    public Builder(LeaderboardPositionRequest message) {
      super(message);
      if (message == null) return;
      this.leaderboard = message.leaderboard;
    }

    /** По какому списку ждем позицию **/
    public Builder leaderboard(Leaderboard leaderboard) {
      this.leaderboard = leaderboard;
      return this;
    }

    @Override
    public LeaderboardPositionRequest build() {
      checkRequiredFields();
      return new LeaderboardPositionRequest(this);
    }
  }
}
