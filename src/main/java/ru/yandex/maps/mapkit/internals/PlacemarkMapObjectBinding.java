/*
 * Binds a placemark map object to its native counterpart. The getters and the icon setter are
 * native methods, while the geometry and anchor setters unpack Java objects into primitives before
 * crossing into native code.
 */
package ru.yandex.maps.mapkit.internals;

import android.graphics.PointF;

import ru.yandex.maps.mapkit.ImageDescriptor;
import ru.yandex.maps.mapkit.PlacemarkMapObject;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

public final class PlacemarkMapObjectBinding extends MapObjectBinding implements PlacemarkMapObject {

    public PlacemarkMapObjectBinding(final long aPtr, final MapObjectCollectionBinding aParent) {
        super(aPtr, aParent);
    }

    @Override
    public native ImageDescriptor getIcon();
    @Override
    public native GeoPoint getGeometry();
    @Override
    public native PointF getAnchor();

    @Override
    public native void setIcon(ImageDescriptor aIcon);

    /**
     * Latitude is passed first, then longitude. A null point throws NullPointerException before
     * any native call is made.
     */
    @Override
    public void setGeometry(final GeoPoint aGeometry) {
        setGeometryNative(aGeometry.getLatitude(), aGeometry.getLongitude());
    }

    /**
     * The PointF is split into its x and y float fields. A null anchor fails here in Java before
     * any native call.
     */
    @Override
    public void setAnchor(final PointF aAnchor) {
        setAnchorNative(aAnchor.x, aAnchor.y);
    }

    private native void setAnchorNative(float aAnchorX, float aAnchorY);
    private native void setGeometryNative(double aLatitude, double aLongitude);
}
