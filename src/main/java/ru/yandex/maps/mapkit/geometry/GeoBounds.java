package ru.yandex.maps.mapkit.geometry;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

/**
 * \if ru
 * Прямоугольник с гранями, параллельными осям координат.
 * 
 * \endif
 * \if com
 * Axis-dependent rectangle.
 * 
 * \endif
 */
public final class GeoBounds extends IGeometry {
    public static final Serializable.Creator<GeoBounds> CREATOR = new Serializable.Creator<GeoBounds>(GeoBounds.class);

    /**
     * \if ru
     * Юго-западный угол.
     * \endif
     * \if com
     * Southwest corner.
     * \endif
     * @return southWest
     */
    public GeoPoint getSouthWest() {
        return this.southWest;
    }

    /**
     * @param aSouthWest \copybrief GeoBounds::getSouthWest()
     */
    public void setSouthWest(GeoPoint aSouthWest) {
        JniHelpers.checkNotNull(aSouthWest);

        this.southWest = aSouthWest;
    }

    /**
     * \if ru
     * Северо-восточный угол.
     * \endif
     * \if com
     * Northeast corner.
     * \endif
     * @return northEast
     */
    public GeoPoint getNorthEast() {
        return this.northEast;
    }

    /**
     * @param aNorthEast \copybrief GeoBounds::getNorthEast()
     */
    public void setNorthEast(GeoPoint aNorthEast) {
        JniHelpers.checkNotNull(aNorthEast);

        this.northEast = aNorthEast;
    }

    public GeoBounds() {
    }

    /**
     * Both corners go through the setters, so each one gets the null check. Nothing checks that
     * southWest actually lies south-west of northEast.
     */
    public GeoBounds(GeoPoint aSouthWest, GeoPoint aNorthEast) {
        setSouthWest(aSouthWest);
        setNorthEast(aNorthEast);
    }

    @Override
    public void serialize(Archive aArchive) {
        // The wire order is southWest then northEast. Swapping these lines would swap the corners
        // for data written in the other order.
        southWest = aArchive.addStruct(southWest, GeoPoint.class);
        northEast = aArchive.addStruct(northEast, GeoPoint.class);
    }

    private GeoPoint southWest = null;
    private GeoPoint northEast = null;
}
