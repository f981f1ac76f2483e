/*
 * Request to vote on a comment, made of an unsigned 32-bit id (tag 1), a direction flag up (tag 2)
 * and check_price (tag 3), which asks the response to include a price. No field is REQUIRED, so
 * build() performs no check and accepts any combination, including all null. The DEFAULT_
 * constants give readers values for absent fields, while the message itself keeps null.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.UINT32;

public final class CommentVoteRequest extends Message {

  /**
   * comments's id
   */
  public static final Integer DEFAULT_ID = 0;
  /**
   * up or down
   */
  public static final Boolean DEFAULT_UP = false;
  /**
   * return 'price' in response (if you need spend points).
   */
  public static final Boolean DEFAULT_CHECK_PRICE = false;
  /**
   * comments's id
   */
  @ProtoField(tag = 1, type = UINT32)
  public final Integer id;
  /**
   * up or down
   */
  @ProtoField(tag = 2, type = BOOL)
  public final Boolean up;
  /**
   * return 'price' in response (if you need spend points).
   */
  @ProtoField(tag = 3, type = BOOL)
  public final Boolean check_price;

  private CommentVoteRequest(Builder builder) {
    super(builder);
    // Stored as given. A uint32 id larger than Integer.MAX_VALUE is carried as a negative Java
    // int.
    this.id = builder.id;
    this.up = builder.up;
    this.check_price = builder.check_price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CommentVoteRequest)) return false;
    CommentVoteRequest o = (CommentVoteRequest) other;
    return equals(id, o.id)
        && equals(up, o.up)
        && equals(check_price, o.check_price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A missing up or check_price contributes 0, while Boolean.FALSE hashes to 1237. Null and
      // false therefore differ in both hashCode and equals, even though DEFAULT_UP is false.
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (up != null ? up.hashCode() : 0);
      result = result * 37 + (check_price != null ? check_price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CommentVoteRequest> {

    public Integer id;
    public Boolean up;
    public Boolean check_price;

    public Builder() {
    }

    /**
     * Copies the three references from an existing request so a vote can be altered and rebuilt. A
     * null message leaves all fields unset.
     */
    public Builder(CommentVoteRequest message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.up = message.up;
      this.check_price = message.check_price;
    }

    /**
     * comments's id
     */
    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    /**
     * up or down
     */
    public Builder up(Boolean up) {
      this.up = up;
      return this;
    }

    /**
     * return 'price' in response (if you need spend points).
     */
    public Builder check_price(Boolean check_price) {
      this.check_price = check_price;
      return this;
    }

    @Override
    public CommentVoteRequest build() {
      // There is no checkRequiredFields call because none of the three fields is REQUIRED.
      return new CommentVoteRequest(this);
    }
  }
}
