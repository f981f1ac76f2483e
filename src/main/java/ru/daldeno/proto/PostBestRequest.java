/*
 * Request message with a repeated list of Item and an optional PostFetch. The Builder's items
 * setter screens the list with checkForNulls, and the private constructor stores it through Wire's
 * immutableCopyOf. No field is required, so build does no check.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.PostFetch;

import static com.squareup.wire.Message.Label.REPEATED;

public final class PostBestRequest extends Message {

  public static final List<Item> DEFAULT_ITEMS = Collections.emptyList();

  @ProtoField(tag = 1, label = REPEATED)
  public final List<Item> items;

  /**
   * fetch uses tag 3; tag 2 is not used in this message.
   */
  @ProtoField(tag = 3)
  public final PostFetch fetch;

  private PostBestRequest(Builder builder) {
    super(builder);
    this.items = immutableCopyOf(builder.items);
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostBestRequest)) return false;
    PostBestRequest o = (PostBestRequest) other;
    return equals(items, o.items)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null list folds in as 1 rather than 0, so with both fields unset the hash is 1*37+0 =
      // 37.
      result = items != null ? items.hashCode() : 1;
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PostBestRequest> {

    public List<Item> items;

    public PostFetch fetch;

    public Builder() {
    }

    public Builder(PostBestRequest message) {
      super(message);
      if (message == null) return;
      // copyOf gives the builder its own list, so editing that list does not touch the source
      // message's list.
      this.items = copyOf(message.items);
      this.fetch = message.fetch;
    }

    public Builder items(List<Item> items) {
      this.items = checkForNulls(items);
      return this;
    }

    public Builder fetch(PostFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public PostBestRequest build() {
      return new PostBestRequest(this);
    }
  }
}
