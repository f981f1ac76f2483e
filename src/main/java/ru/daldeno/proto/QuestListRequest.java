/*
 * Holds a repeated list of uint32 ids and an optional QuestFetch as an immutable Wire protobuf
 * message. Builder.ids() rejects lists with null elements, and build() hands the builder to the
 * private constructor without a required-field check. The constructor stores ids as an immutable
 * copy. equals compares both fields, and hashCode combines them and caches the result.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.QuestFetch;

import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class QuestListRequest extends Message {

  /**
   * The constructor never substitutes this default for an unset ids field.
   */
  public static final List<Integer> DEFAULT_IDS = Collections.emptyList();


  /**
   * Each id is unsigned on the wire but held in a signed Integer, so ids at or above 2^31 appear
   * negative.
   */
  @ProtoField(label = REPEATED, tag = 1, type = UINT32)
  public final List<Integer> ids;


  @ProtoField(tag = 2)
  public final QuestFetch fetch;

  private QuestListRequest(Builder builder) {
    super(builder);
    this.ids = immutableCopyOf(builder.ids);
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestListRequest)) return false;
    QuestListRequest o = (QuestListRequest) other;
    return equals(ids, o.ids)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: ids [3] and a null fetch give a list hash of 31 + 3 = 34, and then 34 * 37 =
      // 1258.
      result = ids != null ? ids.hashCode() : 1;
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestListRequest> {

    public List<Integer> ids;
    public QuestFetch fetch;

    public Builder() {
    }

    public Builder(QuestListRequest message) {
      super(message);
      if (message == null) return;
      this.ids = copyOf(message.ids);
      this.fetch = message.fetch;
    }


    public Builder ids(List<Integer> ids) {
      this.ids = checkForNulls(ids);
      return this;
    }


    public Builder fetch(QuestFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public QuestListRequest build() {
      return new QuestListRequest(this);
    }
  }
}
