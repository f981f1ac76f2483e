/*
 * Carries two optional Geo values, geo and center, in an immutable message assembled by the nested
 * Builder. Neither field is required, so build skips any required-field check and either value may
 * stay null. equals and hashCode treat null fields as equal and as zero.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Geo;

public final class QuestStartMiniRequest extends Message {

  /**
   * Tags 2 and 3, not the field names, identify geo and center on the wire, so renumbering breaks
   * compatibility with already encoded messages.
   */
  @ProtoField(tag = 2)
  public final Geo geo;

  @ProtoField(tag = 3)
  public final Geo center;

  private QuestStartMiniRequest(Builder builder) {
    super(builder);
    this.geo = builder.geo;
    this.center = builder.center;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuestStartMiniRequest)) return false;
    QuestStartMiniRequest o = (QuestStartMiniRequest) other;
    return equals(geo, o.geo)
        && equals(center, o.center);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = geo != null ? geo.hashCode() : 0;
      result = result * 37 + (center != null ? center.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<QuestStartMiniRequest> {

    public Geo geo;

    public Geo center;

    public Builder() {
    }

    /**
     * Copies the references from message, so the new builder shares the same Geo objects. A null
     * message leaves both fields unset.
     */
    public Builder(QuestStartMiniRequest message) {
      super(message);
      if (message == null) return;
      this.geo = message.geo;
      this.center = message.center;
    }

    public Builder geo(Geo geo) {
      this.geo = geo;
      return this;
    }

    public Builder center(Geo center) {
      this.center = center;
      return this;
    }

    @Override
    public QuestStartMiniRequest build() {
      return new QuestStartMiniRequest(this);
    }
  }
}
