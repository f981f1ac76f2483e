/*
 * Binds a polygon map object to native code. Colours, outline width and the geodesic flag pass
 * straight through native methods. The geometry is first serialized by JniHelpers into a
 * ByteBuffer, and native code reads it back from that buffer.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;

import ru.yandex.maps.mapkit.PolygonMapObject;
import ru.yandex.maps.mapkit.geometry.PolygonGeometry;

public final class PolygonMapObjectBinding extends MapObjectBinding implements PolygonMapObject {
    public PolygonMapObjectBinding(final long aPtr, final MapObjectCollectionBinding aParent) {
        super(aPtr, aParent);
    }

    @Override
    public native int getOutlineColor();
    @Override
    public native int getFillColor();
    @Override
    public native int getOutlineWidth();
    @Override
    public native PolygonGeometry getGeometry();
    @Override
    public native boolean getIsGeodesic();

    @Override
    public native void setOutlineColor(int aColor);

    @Override
    public native void setFillColor(int aColor);

    @Override
    public native void setOutlineWidth(int aWidth);

    /**
     * The polygon geometry crosses into native code as serialized bytes rather than as separate
     * primitive arguments.
     */
    @Override
    public void setGeometry(final PolygonGeometry aGeometry) {
        setGeometryNative(JniHelpers.serialize(aGeometry));
    }

    @Override
    public native void setIsGeodesic(boolean aIsGeodesic);

    private native void setGeometryNative(ByteBuffer aGeometry);
}
