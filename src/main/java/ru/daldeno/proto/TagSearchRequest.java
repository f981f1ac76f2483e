/*
 * Immutable Wire message that searches tags by a text string with Fetch paging. Both fields are
 * optional, so build() has no required-field check.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;

public final class TagSearchRequest extends Message {

  /**
   * The constructor does not apply this default; an unset search stays null.
   */
  public static final String DEFAULT_SEARCH = "";

  @ProtoField(tag = 1, type = Datatype.STRING)
  public final String search;

  /**
   * Tag 16 rather than 2: field numbers above 15 take two bytes for their key in protobuf
   * encoding, and the number must match the one the receiving side uses to decode this field.
   */
  @ProtoField(tag = 16)
  public final Fetch paging;

  private TagSearchRequest(Builder builder) {
    super(builder);
    this.search = builder.search;
    this.paging = builder.paging;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TagSearchRequest)) return false;
    TagSearchRequest o = (TagSearchRequest) other;
    return equals(search, o.search)
        && equals(paging, o.paging);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = search != null ? search.hashCode() : 0;
      result = result * 37 + (paging != null ? paging.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TagSearchRequest> {

    public String search;
    public Fetch paging;

    public Builder() {
    }

    public Builder(TagSearchRequest message) {
      super(message);
      if (message == null) return;
      this.search = message.search;
      this.paging = message.paging;
    }

    public Builder search(String search) {
      this.search = search;
      return this;
    }
    public Builder paging(Fetch paging) {
      this.paging = paging;
      return this;
    }

    @Override
    public TagSearchRequest build() {
      // Builds directly because neither field is required; a Builder with nothing set yields a
      // message whose fields are both null.
      return new TagSearchRequest(this);
    }
  }
}
