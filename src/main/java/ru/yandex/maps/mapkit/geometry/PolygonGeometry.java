package ru.yandex.maps.mapkit.geometry;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

/**
 * \if ru
 * Многоугольник, который в общем случае может быть многосвязным.
 * \endif
 * \if com
 * Polygonal shape that generally can have multiple edges.
 * \endif 
 */
public final class PolygonGeometry extends IGeometry {
    public static final Serializable.Creator<PolygonGeometry> CREATOR = new Serializable.Creator<PolygonGeometry>(PolygonGeometry.class);

    /**
     * \if ru
     * Внешняя граница полигона.
     * \endif
     * \if com
     * Polygon outer edge.
     * \endif
     * @return outerRing
     */
    public LinearRingGeometry getOuterRing() {
        return this.outerRing;
    }

    /**
     * @param aOuterRing \copybrief PolygonGeometry::getOuterRing()
     */
    public void setOuterRing(LinearRingGeometry aOuterRing) {
        this.outerRing = aOuterRing;
    }

    /**
     * \if ru
     * Внутренние границы полигона.
     * \endif
     * \if com
     * Polygon inner edges.
     * \endif
     * @return innerRings
     */
    public ArrayList<LinearRingGeometry> getInnerRings() {
        return this.innerRings;
    }

    public PolygonGeometry() {
    }

    public PolygonGeometry(LinearRingGeometry aOuterRing) {
        this.outerRing = aOuterRing;
    }

    /**
     * The inner rings are copied into the owned final list, while outerRing is kept by reference.
     * Neither argument is checked for null here.
     */
    public PolygonGeometry(LinearRingGeometry aOuterRing, ArrayList<LinearRingGeometry> aInnerRings) {
        this.outerRing = aOuterRing;
        this.innerRings.addAll(aInnerRings);
    }

    @Override
    public void serialize(Archive aArchive) {
        // outerRing is handled before innerRings. On read, a null outerRing is replaced by a new
        // instance. innerRings is cleared and refilled in place, so its result is not assigned
        // back.
        outerRing = aArchive.addStruct(outerRing, LinearRingGeometry.class);
        aArchive.addList(innerRings, LinearRingGeometry.class);
    }

    public LinearRingGeometry outerRing = null;
    public final ArrayList<LinearRingGeometry> innerRings = new ArrayList<LinearRingGeometry>();
}
