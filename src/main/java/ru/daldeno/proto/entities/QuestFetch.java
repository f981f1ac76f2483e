/*
 * Wire protobuf message with three optional Fetch sub-messages, user, media and post, built
 * through its Builder and frozen by the private constructor.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class QuestFetch extends Message {

  @ProtoField(tag = 1)
  public final Fetch user;

  @ProtoField(tag = 2)
  public final Fetch media;

  @ProtoField(tag = 3)
  public final Fetch post;

  public static final class Builder extends Message.Builder<QuestFetch> {

    public Fetch user;

    public Fetch media;

    public Fetch post;

    public Builder() {
    }

    /**
     * Copies all three fields from an existing message by reference; passing null leaves every
     * field null.
     */
    public Builder(QuestFetch message) {
      super(message);
      if (message == null) return;
      this.user = message.user;
      this.media = message.media;
      this.post = message.post;
    }

    public Builder user(Fetch user) {
      this.user = user;
      return this;
    }

    public Builder media(Fetch media) {
      this.media = media;
      return this;
    }

    public Builder post(Fetch post) {
      this.post = post;
      return this;
    }

    @Override
    public QuestFetch build() {
      return new QuestFetch(this);
    }
  }

  private QuestFetch(QuestFetch.Builder builder) {
    super(builder);
    this.user = builder.user;
    this.media = builder.media;
    this.post = builder.post;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof QuestFetch)) return false;
    QuestFetch o_ = (QuestFetch) o;
    return equals(user, o_.user)
      && equals(media, o_.media)
      && equals(post, o_.post);
  }

  @Override
  public int hashCode() {
    // Cached hash: with user hash 2, media null and post hash 5, the fold gives 2, then 2*37+0=74,
    // then 74*37+5=2743, which is stored for later calls. An all-null message stays at 0 and is
    // recomputed each time.
    int result = hashCode;
    if (result == 0) {
      result = user != null ? user.hashCode() : 0;
      result = result * 37 + (media != null ? media.hashCode() : 0);
      result = result * 37 + (post != null ? post.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
