package ru.yandex.maps.mapkit.geometry;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

/**
 * \if ru
 * Геометрия окружности на карте.
 * \endif
 * \if com
 * Circle geometry.
 * \endif 
 */
public final class CircleGeometry extends IGeometry {
    public static final Serializable.Creator<CircleGeometry> CREATOR = new Serializable.Creator<CircleGeometry>(CircleGeometry.class);

    /**
     * \if ru
     * Координаты центра окружности.
     * \endif
     * \if com
     * Circle center position.
     * \endif
     * @return center
     */
    public GeoPoint getCenter() {
        return this.center;
    }

    /**
     * @param aCenter \copybrief CircleGeometry::getCenter()
     */
    public void setCenter(GeoPoint aCenter) {
        JniHelpers.checkNotNull(aCenter);

        this.center = aCenter;
    }

    /**
     * \if ru
     * Радиус окружности.
     * \endif
     * \if com
     * Circle radius.
     * \endif
     * @return radius
     */
    public float getRadius() {
        return this.radius;
    }

    /**
     * @param aRadius \copybrief CircleGeometry::getRadius()
     */
    public void setRadius(float aRadius) {
        this.radius = aRadius;
    }

    public CircleGeometry() {
    }

    public CircleGeometry(GeoPoint aCenter, float aRadius) {
        setCenter(aCenter);
        setRadius(aRadius);
    }

    @Override
    public void serialize(Archive aArchive) {
        // Center is read or written before radius. On read, a null center is replaced by a new
        // GeoPoint, and the result is assigned back.
        center = aArchive.addStruct(center, GeoPoint.class);
        radius = aArchive.add(radius);
    }

    private GeoPoint center = null;
    /**
     * NaN marks a radius never set. The no-arg constructor leaves center null and radius NaN until
     * serialize fills them in.
     */
    private float radius = Float.NaN;
}
