/*
 * Immutable protobuf message describing a location: lat/lon, an azimuth, a zoom range, and text
 * fields for address, geohash, city and street. Instances are created only through Builder: the
 * chained setters fill public fields, then build() passes the builder to the private constructor,
 * which copies each field by reference. Builder(Geo) seeds a builder from an existing message, so
 * one field can be changed and a new instance built while the original, whose fields are final,
 * stays as it was. Unset fields remain null, and the DEFAULT_ constants are not consulted by this
 * code.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Geo extends Message {

  public static final String DEFAULT_ADDRESS = "";
  public static final String DEFAULT_CITY = "";
  public static final String DEFAULT_GEOHASH = "";
  public static final String DEFAULT_STREET = "";
  /**
   * A null numeric field and an explicit 0.0 both add 0 to hashCode(), because
   * Double.valueOf(0.0).hashCode() is 0. Hash equality therefore cannot tell an unset coordinate
   * from a zero one.
   */
  public static final Double DEFAULT_LAT = 0D;
  public static final Double DEFAULT_LON = 0D;
  public static final Double DEFAULT_AZIMUTH = 0D;
  public static final Double DEFAULT_ZOOM_MIN = 0D;
  public static final Double DEFAULT_ZOOM_MAX = 0D;

  @ProtoField(tag = 1, type = Message.Datatype.DOUBLE)
  public final Double lat;

  @ProtoField(tag = 2, type = Message.Datatype.DOUBLE)
  public final Double lon;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String address;

  @ProtoField(tag = 4, type = Message.Datatype.DOUBLE)
  public final Double azimuth;

  @ProtoField(tag = 5, type = Message.Datatype.DOUBLE)
  public final Double zoom_min;

  @ProtoField(tag = 6, type = Message.Datatype.DOUBLE)
  public final Double zoom_max;

  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public final String geohash;

  /**
   * city uses tag 9 and street uses tag 8. The tag, not the order of the declarations, identifies
   * each field on the wire, so keep the tags when reordering or renaming fields.
   */
  @ProtoField(tag = 9, type = Message.Datatype.STRING)
  public final String city;

  @ProtoField(tag = 8, type = Message.Datatype.STRING)
  public final String street;

  private Geo(Builder builder) {
    super(builder);
    this.lat = builder.lat;
    this.lon = builder.lon;
    this.address = builder.address;
    this.azimuth = builder.azimuth;
    this.zoom_min = builder.zoom_min;
    this.zoom_max = builder.zoom_max;
    this.geohash = builder.geohash;
    this.city = builder.city;
    this.street = builder.street;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Geo)) return false;
    Geo o = (Geo) other;
    return equals(lat, o.lat)
        && equals(lon, o.lon)
        && equals(address, o.address)
        && equals(azimuth, o.azimuth)
        && equals(zoom_min, o.zoom_min)
        && equals(zoom_max, o.zoom_max)
        && equals(geohash, o.geohash)
        && equals(city, o.city)
        && equals(street, o.street);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Combines all nine fields in declaration order, multiplying by 37 at each step, and a null
    // field adds 0. The result is cached in the inherited hashCode field. A computed 0 looks the
    // same as "not cached", so such a message is rehashed on every call. Changing the field order
    // here changes the hash values but not equality.
    return result != 0 ? result : (hashCode = (((((((((lat != null ? lat.hashCode() : 0) * 37 + (lon != null ? lon.hashCode() : 0)) * 37 + (address != null ? address.hashCode() : 0)) * 37 + (azimuth != null ? azimuth.hashCode() : 0)) * 37 + (zoom_min != null ? zoom_min.hashCode() : 0)) * 37 + (zoom_max != null ? zoom_max.hashCode() : 0)) * 37 + (geohash != null ? geohash.hashCode() : 0)) * 37 + (city != null ? city.hashCode() : 0)) * 37 + (street != null ? street.hashCode() : 0)));
  }

  public static final class Builder extends Message.Builder<Geo> {

    public Double lat;
    public Double lon;
    public String address;
    public Double azimuth;
    public Double zoom_min;
    public Double zoom_max;
    public String geohash;
    public String city;
    public String street;

    public Builder() {
    }

    /**
     * Passing null gives an empty builder; the early return comes only after super(message) has
     * run.
     */
    public Builder(Geo message) {
      super(message);
      if (message == null) return;
      this.lat = message.lat;
      this.lon = message.lon;
      this.address = message.address;
      this.azimuth = message.azimuth;
      this.zoom_min = message.zoom_min;
      this.zoom_max = message.zoom_max;
      this.geohash = message.geohash;
      this.city = message.city;
      this.street = message.street;
    }

    public Builder lat(Double lat) {
      this.lat = lat;
      return this;
    }

    public Builder lon(Double lon) {
      this.lon = lon;
      return this;
    }

    public Builder address(String address) {
      this.address = address;
      return this;
    }

    public Builder azimuth(Double azimuth) {
      this.azimuth = azimuth;
      return this;
    }

    public Builder zoom_min(Double zoom_min) {
      this.zoom_min = zoom_min;
      return this;
    }

    public Builder zoom_max(Double zoom_max) {
      this.zoom_max = zoom_max;
      return this;
    }

    public Builder geohash(String geohash) {
      this.geohash = geohash;
      return this;
    }

    public Builder city(String city) {
      this.city = city;
      return this;
    }

    public Builder street(String street) {
      this.street = street;
      return this;
    }

    @Override
    public Geo build() {
      return new Geo(this);
    }
  }
}
