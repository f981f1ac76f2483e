/*
 * Holds a required Status and an optional double price as an immutable Wire protobuf message. The
 * Builder collects both fields. build() first runs checkRequiredFields(), which throws while
 * status is null, and only then calls the private constructor. equals and hashCode cover both
 * fields, and the hash is cached after it is first computed.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class QuestExtendResponse extends Message {

  /**
   * The constructor does not substitute this default. An unset price stays null, and equals()
   * tells null apart from 0.0 even though both add 0 to the hash, because Double 0.0 hashes to 0.
   */
  public static final Double DEFAULT_PRICE = 0.0;


  @ProtoField(label = REQUIRED, tag = 1)
  public final Status status;


  @ProtoField(tag = 2, type = DOUBLE)
  public final Double price;

  private QuestExtendResponse(Builder builder) {
    super(builder);
    this.status = builder.status;
    this.price = builder.price;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestExtendResponse)) return false;
    QuestExtendResponse o = (QuestExtendResponse) other;
    return equals(status, o.status)
        && equals(price, o.price);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = status != null ? status.hashCode() : 0;
      result = result * 37 + (price != null ? price.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<QuestExtendResponse> {

    public Status status;
    public Double price;

    public Builder() {
    }

    public Builder(QuestExtendResponse message) {
      super(message);
      if (message == null) return;
      this.status = message.status;
      this.price = message.price;
    }


    public Builder status(Status status) {
      this.status = status;
      return this;
    }


    public Builder price(Double price) {
      this.price = price;
      return this;
    }

    @Override
    public QuestExtendResponse build() {
      // Dropping this call would allow a message with a null status, which breaks the REQUIRED
      // contract on tag 1.
      checkRequiredFields();
      return new QuestExtendResponse(this);
    }
  }
}
