/*
 * Immutable Wire message that returns a required Status and a repeated list of Geo results.
 * build() checks that status is set, and the private constructor then freezes the results with
 * immutableCopyOf. The copy constructor gives the builder a separate list through copyOf, so edits
 * to that list leave the source message untouched.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Geo;

public final class SearchGeoResponse extends Message {

  public static final List<Geo> DEFAULT_RESULTS = Collections.emptyList();

  /**
   * Required: build() fails through checkRequiredFields while this is null.
   */
  @ProtoField(label = Label.REQUIRED, tag = 1)
  public final Status status;

  @ProtoField(label = Label.REPEATED, tag = 2)
  public final List<Geo> results;

  private SearchGeoResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.results = immutableCopyOf(builder.results);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SearchGeoResponse)) return false;
    SearchGeoResponse o = (SearchGeoResponse) other;
    return equals(status, o.status)
        && equals(results, o.results);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      // A null list contributes 1, the same value List.hashCode gives an empty list, so null and
      // empty results hash alike.
      result = result * 37 + (results != null ? results.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SearchGeoResponse> {

    public Status status;
    public List<Geo> results;

    public Builder() {
    }

    public Builder(SearchGeoResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.results = copyOf(message.results);
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public Builder results(List<Geo> results) {
      // checkForNulls rejects a list that holds null elements before it is stored in the builder.
      this.results = checkForNulls(results);
      return this;
    }

    @Override
    public SearchGeoResponse build() {
      checkRequiredFields();
      return new SearchGeoResponse(this);
    }
  }
}
