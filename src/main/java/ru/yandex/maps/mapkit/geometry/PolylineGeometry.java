package ru.yandex.maps.mapkit.geometry;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

/**
 * \if ru
 * Ломаная.
 * \endif
 * \if com
 * Polygonal chain.
 * \endif 
 */
public final class PolylineGeometry extends IGeometry {
    public static final Serializable.Creator<PolylineGeometry> CREATOR = new Serializable.Creator<PolylineGeometry>(PolylineGeometry.class);

    /**
     * \if ru
     * Ноды ломаной.
     * \endif
     * \if com
     * Chain nodes.
     * \endif
     * @return path
     */
    public ArrayList<GeoPoint> getPath() {
        return this.path;
    }

    public PolylineGeometry() {
    }

    /**
     * Copies the points into the owned final list. The list reference never changes, so callers of
     * getPath see later reads in place.
     */
    public PolylineGeometry(ArrayList<GeoPoint> aPath) {
        this.path.addAll(aPath);
    }

    @Override
    public void serialize(Archive aArchive) {
        aArchive.addList(path, GeoPoint.class);
    }

    public final ArrayList<GeoPoint> path = new ArrayList<GeoPoint>();
}
