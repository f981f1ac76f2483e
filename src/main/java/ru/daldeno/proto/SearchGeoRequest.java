/*
 * Immutable protobuf message, built on the Wire runtime, that carries a geographic center and a
 * text query. Instances come from the nested Builder, and the private constructor copies the
 * builder's public fields as they are. Both fields are optional, so build() runs no required-field
 * check and either field may be null.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Geo;

public final class SearchGeoRequest extends Message {

  /**
   * The constructor does not apply this default: an unset query stays null, so readers must fall
   * back to this value themselves.
   */
  public static final String DEFAULT_QUERY = "";

  @ProtoField(tag = 1)
  public final Geo center;

  @ProtoField(tag = 2, type = Datatype.STRING)
  public final String query;

  private SearchGeoRequest(Builder builder) {
    super(builder);
    this.center = builder.center;
    this.query = builder.query;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SearchGeoRequest)) return false;
    SearchGeoRequest o = (SearchGeoRequest) other;
    return equals(center, o.center)
        && equals(query, o.query);
  }

  @Override
  public int hashCode() {
    // The hash is cached in Message's hashCode field, where 0 means not yet computed, so a message
    // whose hash really is 0 recomputes it on each call.
    int result = hashCode;
    if (result == 0) {
      result = center != null ? center.hashCode() : 0;
      result = result * 37 + (query != null ? query.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SearchGeoRequest> {

    public Geo center;
    public String query;

    public Builder() {
    }

    public Builder(SearchGeoRequest message) {
      super(message);
      if (message == null) return;
      this.center = message.center;
      this.query = message.query;
    }

    public Builder center(Geo center) {
      this.center = center;
      return this;
    }

    public Builder query(String query) {
      this.query = query;
      return this;
    }

    @Override
    public SearchGeoRequest build() {
      return new SearchGeoRequest(this);
    }
  }
}
