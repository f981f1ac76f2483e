package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;
import ru.daldeno.proto.entities.Leaderboard;

/**
 * Page request for one leaderboard. Leaderboard is required, while paging and key are optional.
 */
public final class LeaderboardFeedRequest extends Message {

  public static final Leaderboard DEFAULT_LEADERBOARD = Leaderboard.LEADERBOARD_KARMA;

  /**
   * The constructor copies key exactly as given. An unset key stays null instead of taking this
   * constant.
   */
  public static final String DEFAULT_KEY = "";

  /** Какой список рейтинга получить **/
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final Leaderboard leaderboard;

  /** С какой позиции получить фид, и сколько сущностей **/
  @ProtoField(tag = 2)
  public final Fetch paging;

  /**
   * если это поле пустое, то получаем первую страницу. Если оно взято из ответа,
   * то используем его для получения следующей страницы. Если
   * после запроса следующей страницы ключ вернулся
   * но сами данные не пришли, делаем вывод что данные закончились
   **/
  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String key;

  private LeaderboardFeedRequest(Builder builder) {
    super(builder);
    this.leaderboard = builder.leaderboard;
    this.paging = builder.paging;
    this.key = builder.key;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LeaderboardFeedRequest)) return false;
    LeaderboardFeedRequest o = (LeaderboardFeedRequest) other;
    return equals(leaderboard, o.leaderboard)
        && equals(paging, o.paging)
        && equals(key, o.key);
  }

  /**
   * For leaderboard hash L, no paging and key hash K, the result is (L * 37 + 0) * 37 + K. Int
   * overflow wraps silently.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = leaderboard != null ? leaderboard.hashCode() : 0;
      result = result * 37 + (paging != null ? paging.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<LeaderboardFeedRequest> {

    public Leaderboard leaderboard;

    public Fetch paging;

    public String key;

    public Builder() {
    }

    public Builder(LeaderboardFeedRequest message) {
      super(message);
      // A null message yields an empty builder.
      if (message == null) return;
      this.leaderboard = message.leaderboard;
      this.paging = message.paging;
      this.key = message.key;
    }

    /** Какой список рейтинга получить **/
    public Builder leaderboard(Leaderboard leaderboard) {
      this.leaderboard = leaderboard;
      return this;
    }

    /** С какой позиции получить фид, и сколько сущностей **/
    public Builder paging(Fetch paging) {
      this.paging = paging;
      return this;
    }

    /**
     * если это поле пустое, то получаем первую страницу. Если оно взято из ответа,
     * то используем его для получения следующей страницы. Если
     * после запроса следующей страницы ключ вернулся
     * но сами данные не пришли, делаем вывод что данные закончились
     **/
    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public LeaderboardFeedRequest build() {
      // Throws only when leaderboard is unset. Paging and key may stay null.
      checkRequiredFields();
      return new LeaderboardFeedRequest(this);
    }
  }
}
