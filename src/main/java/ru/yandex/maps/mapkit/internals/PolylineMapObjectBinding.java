/*
 * Binds a polyline map object to native code. Colour, width and the geodesic flag are direct
 * native calls, while the geometry is serialized into a ByteBuffer by JniHelpers before being
 * handed over.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;

import ru.yandex.maps.mapkit.PolylineMapObject;
import ru.yandex.maps.mapkit.geometry.PolylineGeometry;

public final class PolylineMapObjectBinding extends MapObjectBinding implements PolylineMapObject {

    public PolylineMapObjectBinding(final long aPtr, final MapObjectCollectionBinding aParent) {
        super(aPtr, aParent);
    }

    @Override
    public native int getOutlineColor();
    @Override
    public native int getOutlineWidth();
    @Override
    public native PolylineGeometry getGeometry();
    @Override
    public native boolean getIsGeodesic();

    @Override
    public native void setOutlineColor(int aColor);

    @Override
    public native void setOutlineWidth(int aWidth);

    /**
     * The polyline is serialized as a whole, so one native call receives all of its points.
     */
    @Override
    public void setGeometry(final PolylineGeometry aGeometry) {
        setGeometryNative(JniHelpers.serialize(aGeometry));
    }

    @Override
    public native void setIsGeodesic(boolean aIsGeodesic);

    private native void setGeometryNative(ByteBuffer aGeometry);
}
