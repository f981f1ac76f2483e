package ru.yandex.maps.mapkit.geometry;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

/**
 * \if ru
 * Географические координаты точки.
 * 
 * \endif
 * \if com
 * Geographical coordinates of the point.
 * 
 * \endif
 */
public final class GeoPoint extends IGeometry {
    public static final Serializable.Creator<GeoPoint> CREATOR = new Serializable.Creator<GeoPoint>(GeoPoint.class);

    /**
     * \if ru
     * Широта.
     * 
     * \endif
     * \if com
     * Latitude.
     * 
     * \endif
     * @return latitude
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * @param aLatitude \copybrief GeoPoint::getLatitude()
     */
    public void setLatitude(double aLatitude) {
        this.latitude = aLatitude;
    }

    /**
     * \if ru
     * Долгота.
     * 
     * \endif
     * \if com
     * Longitude.
     * 
     * \endif
     * @return longitude
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * @param aLongitude \copybrief GeoPoint::getLongitude()
     */
    public void setLongitude(double aLongitude) {
        this.longitude = aLongitude;
    }

    public GeoPoint() {
    }

    public GeoPoint(double aLatitude, double aLongitude) {
        setLatitude(aLatitude);
        setLongitude(aLongitude);
    }

    @Override
    public void serialize(Archive aArchive) {
        // Latitude comes before longitude, the same order as the constructor arguments. The
        // archive stores no field names, so this order is the format.
        latitude = aArchive.add(latitude);
        longitude = aArchive.add(longitude);
    }

    /**
     * NaN marks coordinates never set, as in the empty instance the reader creates before
     * serialize fills it in.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
}
