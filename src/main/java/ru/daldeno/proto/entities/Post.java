/*
 * Defines the immutable Post protobuf message for the Wire runtime, with twenty-seven tagged
 * fields: ids and timing values, lang, text and preview strings, counters, a Type enum, nested
 * Media, User and Item messages with matching numeric ids, and repeated Comment, Vote and Tag
 * lists. Callers fill the nested Builder, either directly or through chaining setters, and build()
 * then stores the values in final fields through the private constructor. equals and hashCode both
 * walk all fields in one fixed order, and the hash is cached in the inherited hashCode field.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Post extends Message {

  /**
   * Defaults cover every field except media, user and item; nothing in this class applies them, so
   * a Builder field left unset stays null in the built message.
   */
  public static final String DEFAULT_LANG = "";
  public static final String DEFAULT_PREVIEW = "";
  public static final String DEFAULT_TEXT = "";
  public static final Integer DEFAULT_ID = 0;
  public static final Integer DEFAULT_CREATED_AT = 0;
  public static final Integer DEFAULT_ORIGINAL_ID = 0;
  /**
   * The default type is the enum constant whose wire number is 0.
   */
  public static final Type DEFAULT_TYPE = Type.POST_FACT;
  public static final Integer DEFAULT_RATING = 0;
  public static final Integer DEFAULT_COMMENTS_COUNT = 0;
  public static final Integer DEFAULT_VOTES_COUNT = 0;
  public static final Integer DEFAULT_TAGS_COUNT = 0;
  public static final Integer DEFAULT_UPDATED_AT = 0;
  public static final Integer DEFAULT_VOTED = 0;
  public static final Integer DEFAULT_UNREAD_COUNT = 0;
  public static final Boolean DEFAULT_FEATURED = false;
  public static final List<Comment> DEFAULT_COMMENTS = Collections.emptyList();
  public static final List<Vote> DEFAULT_VOTES = Collections.emptyList();
  public static final List<Tag> DEFAULT_TAGS = Collections.emptyList();
  public static final Integer DEFAULT_USER_ID = 0;
  public static final Integer DEFAULT_ITEM_ID = 0;
  public static final Integer DEFAULT_MEDIA_ID = 0;
  public static final Boolean DEFAULT_IS_ANONYMOUS = false;
  public static final Integer DEFAULT_SUCCESSES = 0;
  public static final Integer DEFAULT_FAILURES = 0;

  /**
   * id and the other UINT32 fields are varints on the wire; each Integer here is null until it is
   * set, not 0.
   */
  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer id;

  /**
   * created_at and updated_at are FIXED32: always four bytes and unsigned on the wire, so values
   * past 2147483647 appear negative here.
   */
  @ProtoField(tag = 2, type = Message.Datatype.FIXED32)
  public final Integer created_at;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String lang;

  @ProtoField(tag = 4, type = Message.Datatype.UINT32)
  public final Integer original_id;

  @ProtoField(tag = 5, type = Message.Datatype.ENUM)
  public final Type type;

  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String text;

  /**
   * SINT32 uses zigzag varint encoding, so small negative values stay short on the wire, for
   * example -1 encodes as 1 and 1 as 2, whereas a negative int32 would take ten bytes.
   */
  @ProtoField(tag = 7, type = Message.Datatype.SINT32)
  public final Integer rating;

  /**
   * The UINT32 counters are held in signed Integers, so counts above 2147483647 would read back
   * negative.
   */
  @ProtoField(tag = 8, type = Message.Datatype.UINT32)
  public final Integer comments_count;

  @ProtoField(tag = 9, type = Message.Datatype.UINT32)
  public final Integer votes_count;

  @ProtoField(tag = 10)
  public final Media media;

  @ProtoField(tag = 11, type = Message.Datatype.UINT32)
  public final Integer tags_count;

  @ProtoField(tag = 12, type = Message.Datatype.STRING)
  public final String preview;

  @ProtoField(tag = 13, type = Message.Datatype.FIXED32)
  public final Integer updated_at;

  /**
   * voted is also SINT32, so negative values encode compactly, just as they do for rating.
   */
  @ProtoField(tag = 14, type = Message.Datatype.SINT32)
  public final Integer voted;

  @ProtoField(tag = 15, type = Message.Datatype.UINT32)
  public final Integer unread_count;

  /**
   * featured sits here in declaration order but carries tag 20; the tag alone identifies it on the
   * wire, and its position only sets where it falls in equals and hashCode.
   */
  @ProtoField(tag = 20, type = Message.Datatype.BOOL)
  public final Boolean featured;

  @ProtoField(tag = 16)
  public final User user;

  @ProtoField(tag = 17)
  public final Item item;

  /**
   * Each element of a repeated message field is written as its own tag 18 entry; the same holds
   * for votes (19) and tags (21).
   */
  @ProtoField(tag = 18, label = Message.Label.REPEATED)
  public final List<Comment> comments;

  @ProtoField(tag = 19, label = Message.Label.REPEATED)
  public final List<Vote> votes;

  @ProtoField(tag = 21, label = Message.Label.REPEATED)
  public final List<Tag> tags;

  /**
   * These numeric ids sit alongside the nested user, item and media messages, and this class does
   * not check that the two agree.
   */
  @ProtoField(tag = 22, type = Message.Datatype.UINT32)
  public final Integer user_id;

  @ProtoField(tag = 23, type = Message.Datatype.UINT32)
  public final Integer item_id;

  @ProtoField(tag = 24, type = Message.Datatype.UINT32)
  public final Integer media_id;

  /**
   * Booleans are encoded as varint 0 or 1; null means unset, which is distinct from false.
   */
  @ProtoField(tag = 25, type = Message.Datatype.BOOL)
  public final Boolean is_anonymous;

  @ProtoField(tag = 26, type = Message.Datatype.UINT32)
  public final Integer successes;

  @ProtoField(tag = 27, type = Message.Datatype.UINT32)
  public final Integer failures;

  /**
   * Scalars and nested messages are assigned by reference from the builder; only the three lists
   * pass through immutableCopyOf instead of being assigned straight across.
   */
  private Post(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.created_at = builder.created_at;
    this.lang = builder.lang;
    this.original_id = builder.original_id;
    this.type = builder.type;
    this.text = builder.text;
    this.rating = builder.rating;
    this.comments_count = builder.comments_count;
    this.votes_count = builder.votes_count;
    this.media = builder.media;
    this.tags_count = builder.tags_count;
    this.preview = builder.preview;
    this.updated_at = builder.updated_at;
    this.voted = builder.voted;
    this.unread_count = builder.unread_count;
    this.featured = builder.featured;
    this.user = builder.user;
    this.item = builder.item;
    this.comments = immutableCopyOf(builder.comments);
    this.votes = immutableCopyOf(builder.votes);
    this.tags = immutableCopyOf(builder.tags);
    this.user_id = builder.user_id;
    this.item_id = builder.item_id;
    this.media_id = builder.media_id;
    this.is_anonymous = builder.is_anonymous;
    this.successes = builder.successes;
    this.failures = builder.failures;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Post)) return false;
    Post o = (Post)other;
    // Compares all 27 fields in declaration order and stops at the first mismatch; the instanceof
    // check also rejects null.
    return equals(id, o.id)
        && equals(created_at, o.created_at)
        && equals(lang, o.lang)
        && equals(original_id, o.original_id)
        && equals(type, o.type)
        && equals(text, o.text)
        && equals(rating, o.rating)
        && equals(comments_count, o.comments_count)
        && equals(votes_count, o.votes_count)
        && equals(media, o.media)
        && equals(tags_count, o.tags_count)
        && equals(preview, o.preview)
        && equals(updated_at, o.updated_at)
        && equals(voted, o.voted)
        && equals(unread_count, o.unread_count)
        && equals(featured, o.featured)
        && equals(user, o.user)
        && equals(item, o.item)
        && equals(comments, o.comments)
        && equals(votes, o.votes)
        && equals(tags, o.tags)
        && equals(user_id, o.user_id)
        && equals(item_id, o.item_id)
        && equals(media_id, o.media_id)
        && equals(is_anonymous, o.is_anonymous)
        && equals(successes, o.successes)
        && equals(failures, o.failures);
  }

  @Override
  public int hashCode() {
    // 0 doubles as the not-yet-computed marker in the inherited cache, so a Post whose hash comes
    // out as 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (created_at != null ? created_at.hashCode() : 0);
      result = result * 37 + (lang != null ? lang.hashCode() : 0);
      result = result * 37 + (original_id != null ? original_id.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (text != null ? text.hashCode() : 0);
      result = result * 37 + (rating != null ? rating.hashCode() : 0);
      result = result * 37 + (comments_count != null ? comments_count.hashCode() : 0);
      result = result * 37 + (votes_count != null ? votes_count.hashCode() : 0);
      result = result * 37 + (media != null ? media.hashCode() : 0);
      result = result * 37 + (tags_count != null ? tags_count.hashCode() : 0);
      result = result * 37 + (preview != null ? preview.hashCode() : 0);
      result = result * 37 + (updated_at != null ? updated_at.hashCode() : 0);
      result = result * 37 + (voted != null ? voted.hashCode() : 0);
      result = result * 37 + (unread_count != null ? unread_count.hashCode() : 0);
      result = result * 37 + (featured != null ? featured.hashCode() : 0);
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + (item != null ? item.hashCode() : 0);
      // Null lists add 1 here, matching an empty list's List.hashCode, so null and empty hash
      // alike; with every other field unset, the running value goes 0, then 1, 38 and 1407 through
      // comments, votes and tags, before six more multiplications by 37 that overflow int and wrap
      // silently.
      result = result * 37 + (comments != null ? comments.hashCode() : 1);
      result = result * 37 + (votes != null ? votes.hashCode() : 1);
      result = result * 37 + (tags != null ? tags.hashCode() : 1);
      result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
      result = result * 37 + (item_id != null ? item_id.hashCode() : 0);
      result = result * 37 + (media_id != null ? media_id.hashCode() : 0);
      result = result * 37 + (is_anonymous != null ? is_anonymous.hashCode() : 0);
      result = result * 37 + (successes != null ? successes.hashCode() : 0);
      result = result * 37 + (failures != null ? failures.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Post> {

    /**
     * Public mutable fields mirror the message; assigning the list fields directly skips the
     * checkForNulls call that the comments, votes and tags setters make.
     */
    public Integer id;
    public Integer created_at;
    public String lang;
    public Integer original_id;
    public Type type;
    public String text;
    public Integer rating;
    public Integer comments_count;
    public Integer votes_count;
    public Media media;
    public Integer tags_count;
    public String preview;
    public Integer updated_at;
    public Integer voted;
    public Integer unread_count;
    public Boolean featured;
    public User user;
    public Item item;
    public List<Comment> comments;
    public List<Vote> votes;
    public List<Tag> tags;
    public Integer user_id;
    public Integer item_id;
    public Integer media_id;
    public Boolean is_anonymous;
    public Integer successes;
    public Integer failures;

    public Builder() {
    }

    /**
     * Starts a builder from an existing message so a few fields can be changed and the message
     * rebuilt; a null message leaves every field null, lists are taken through copyOf, and all
     * other fields are shared by reference.
     */
    public Builder(Post message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.created_at = message.created_at;
      this.lang = message.lang;
      this.original_id = message.original_id;
      this.type = message.type;
      this.text = message.text;
      this.rating = message.rating;
      this.comments_count = message.comments_count;
      this.votes_count = message.votes_count;
      this.media = message.media;
      this.tags_count = message.tags_count;
      this.preview = message.preview;
      this.updated_at = message.updated_at;
      this.voted = message.voted;
      this.unread_count = message.unread_count;
      this.featured = message.featured;
      this.user = message.user;
      this.item = message.item;
      this.comments = copyOf(message.comments);
      this.votes = copyOf(message.votes);
      this.tags = copyOf(message.tags);
      this.user_id = message.user_id;
      this.item_id = message.item_id;
      this.media_id = message.media_id;
      this.is_anonymous = message.is_anonymous;
      this.successes = message.successes;
      this.failures = message.failures;
    }

    /**
     * Each setter stores the value as given and returns this for chaining; passing null returns a
     * field to unset.
     */
    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder created_at(Integer created_at) {
      this.created_at = created_at;
      return this;
    }

    public Builder lang(String lang) {
      this.lang = lang;
      return this;
    }

    public Builder original_id(Integer original_id) {
      this.original_id = original_id;
      return this;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder rating(Integer rating) {
      this.rating = rating;
      return this;
    }

    public Builder comments_count(Integer comments_count) {
      this.comments_count = comments_count;
      return this;
    }

    public Builder votes_count(Integer votes_count) {
      this.votes_count = votes_count;
      return this;
    }

    public Builder media(Media media) {
      this.media = media;
      return this;
    }

    public Builder tags_count(Integer tags_count) {
      this.tags_count = tags_count;
      return this;
    }

    public Builder preview(String preview) {
      this.preview = preview;
      return this;
    }

    public Builder updated_at(Integer updated_at) {
      this.updated_at = updated_at;
      return this;
    }

    public Builder voted(Integer voted) {
      this.voted = voted;
      return this;
    }

    public Builder unread_count(Integer unread_count) {
      this.unread_count = unread_count;
      return this;
    }

    public Builder featured(Boolean featured) {
      this.featured = featured;
      return this;
    }

    public Builder user(User user) {
      this.user = user;
      return this;
    }

    public Builder item(Item item) {
      this.item = item;
      return this;
    }

    /**
     * The list goes through checkForNulls when it is set; the votes and tags setters do the same.
     */
    public Builder comments(List<Comment> comments) {
      this.comments = checkForNulls(comments);
      return this;
    }

    public Builder votes(List<Vote> votes) {
      this.votes = checkForNulls(votes);
      return this;
    }

    public Builder tags(List<Tag> tags) {
      this.tags = checkForNulls(tags);
      return this;
    }

    public Builder user_id(Integer user_id) {
      this.user_id = user_id;
      return this;
    }

    public Builder item_id(Integer item_id) {
      this.item_id = item_id;
      return this;
    }

    public Builder media_id(Integer media_id) {
      this.media_id = media_id;
      return this;
    }

    public Builder is_anonymous(Boolean is_anonymous) {
      this.is_anonymous = is_anonymous;
      return this;
    }

    public Builder successes(Integer successes) {
      this.successes = successes;
      return this;
    }

    public Builder failures(Integer failures) {
      this.failures = failures;
      return this;
    }

    @Override
    public Post build() {
      return new Post(this);
    }
  }

  /**
   * getValue gives the wire numbers: POST_FACT is 0, which is also DEFAULT_TYPE, and POST_QUIZ is
   * 1; keep these numbers fixed when adding constants.
   */
  public enum Type implements ProtoEnum {
    POST_FACT(0),
    POST_QUIZ(1);

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }
}
