package ru.yandex.maps.mapkit.geometry;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

/**
 * \if ru
 * Геометрическая форма, используемая для задания граней полигона.
 * \endif
 * \if com
 * Geometric shape defining polygon facets.
 * \endif 
 */
public final class LinearRingGeometry extends IGeometry {
    public static final Serializable.Creator<LinearRingGeometry> CREATOR = new Serializable.Creator<LinearRingGeometry>(LinearRingGeometry.class);

    /**
     * \if ru
     * Точки, задающие замкнутую геометрическую форму.
     * 
     * \endif
     * \if com
     * Points that form the closed shape.
     * 
     * \endif
     * @return points
     */
    public ArrayList<GeoPoint> getPoints() {
        return this.points;
    }

    public LinearRingGeometry() {
    }

    /**
     * Copies the elements into the ring's own list, so later changes to aPoints do not affect the
     * ring. A null argument throws.
     */
    public LinearRingGeometry(ArrayList<GeoPoint> aPoints) {
        this.points.addAll(aPoints);
    }

    @Override
    public void serialize(Archive aArchive) {
        // The return value is not needed: on read, the non-null list is cleared and refilled in
        // place.
        aArchive.addList(points, GeoPoint.class);
    }

    public final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
}
