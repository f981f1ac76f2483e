/*
 * Describes a vote on a post as an immutable protocol-buffer message with an optional unsigned
 * post id, a three-state up flag and a check_price flag. No field is required, so build passes the
 * Builder to the private constructor with no checks, and any field may be null. equals and the
 * cached hashCode keep null, true and false apart.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.UINT32;

public final class PostVoteRequest extends Message {

  public static final Integer DEFAULT_ID = 0;

  /**
   * These defaults are not applied here; an unset up stays null, which its field comment gives a
   * meaning of its own, separate from false.
   */
  public static final Boolean DEFAULT_UP = false;

  public static final Boolean DEFAULT_CHECK_PRICE = false;

  /**
   * post id
   */
  @ProtoField(tag = 1, type = UINT32)
  public final Integer id;

  /**
   * true - up is voted, false - down is voted, null - on your post
   */
  @ProtoField(tag = 2, type = BOOL)
  public final Boolean up;

  /**
   * true if must check vote price
   */
  @ProtoField(tag = 3, type = BOOL)
  public final Boolean check_price;

  private PostVoteRequest(Builder builder) {
    super(builder);
    this.id = builder.id;
    this.up = builder.up;
    this.check_price = builder.check_price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostVoteRequest)) return false;
    PostVoteRequest o = (PostVoteRequest) other;
    return equals(id, o.id)
        && equals(up, o.up)
        && equals(check_price, o.check_price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      // A Boolean hashes to 1231 for true and 1237 for false, and null adds 0. For example id 7,
      // up true and check_price null give (7*37+1231)*37+0 = 55130.
      result = result * 37 + (up != null ? up.hashCode() : 0);
      result = result * 37 + (check_price != null ? check_price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostVoteRequest> {

    public Integer id;

    public Boolean up;

    public Boolean check_price;

    public Builder() {
    }

    public Builder(PostVoteRequest message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.up = message.up;
      this.check_price = message.check_price;
    }

    /**
     * post id
     */
    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    /**
     * true - up is voted, false - down is voted, null - on your post
     */
    public Builder up(Boolean up) {
      // Passing null is meaningful and distinct from false, and equals and hashCode keep the two
      // apart.
      this.up = up;
      return this;
    }

    /**
     * true if must check vote price
     */
    public Builder check_price(Boolean check_price) {
      this.check_price = check_price;
      return this;
    }

    @Override
    public PostVoteRequest build() {
      // There is no checkRequiredFields call because no field is REQUIRED; an empty builder yields
      // a request with all three fields null.
      return new PostVoteRequest(this);
    }
  }
}
