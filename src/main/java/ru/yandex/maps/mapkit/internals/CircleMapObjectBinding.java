/*
 * Binds a circle map object to its native counterpart and its parent collection. The geometry
 * setter serializes the CircleGeometry into a ByteBuffer for native code. Colors, outline width
 * and the geodesic flag are read and written natively.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;

import ru.yandex.maps.mapkit.CircleMapObject;
import ru.yandex.maps.mapkit.geometry.CircleGeometry;

public final class CircleMapObjectBinding extends MapObjectBinding implements CircleMapObject {

	public CircleMapObjectBinding(long aPtr, MapObjectCollectionBinding aParent) {
		super(aPtr, aParent);
	}

	@Override
	public native CircleGeometry getGeometry();

	/**
	 * Only geometry is serialized; the other properties cross as plain ints and booleans.
	 */
	@Override
	public void setGeometry(CircleGeometry aValue) {
        setGeometryNative(JniHelpers.serialize(aValue));
	}

    @Override
    public native int getOutlineColor();

    @Override
    public native void setOutlineColor(int color);

    @Override
    public native int getOutlineWidth();

    @Override
    public native void setOutlineWidth(int width);

    @Override
    public native int getFillColor();

    @Override
    public native void setFillColor(int color);

    @Override
    public native boolean getIsGeodesic();

    @Override
    public native void setIsGeodesic(boolean isGeodesic);

    private native void setGeometryNative(ByteBuffer data);
}
