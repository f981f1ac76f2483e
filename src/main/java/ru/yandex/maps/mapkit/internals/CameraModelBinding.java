/*
 * Exposes a native camera through the CameraModel interface. Position, visible region and zoom
 * limits come straight from native code. The two coordinate conversions unpack their Java point
 * objects into primitives before calling the private native helpers.
 */
package ru.yandex.maps.mapkit.internals;

import android.graphics.Point;

import ru.yandex.maps.mapkit.CameraModel;
import ru.yandex.maps.mapkit.CameraPosition;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

public class CameraModelBinding extends NativeObject implements CameraModel {
    public CameraModelBinding(long aPtr) {
        super(aPtr);
    }

    @Override
    public native CameraPosition getPosition();

    @Override
    public native VisibleRegion getVisibleRegion();

    @Override
    public native float getMinZoomLevel();

    @Override
    public native float getMaxZoomLevel();

    @Override
    public Point worldToScreen(GeoPoint aWorld) {
        return worldToScreenNative(aWorld.getLatitude(), aWorld.getLongitude());
    }

    /**
     * Screen points cross into native code as integer pixel x and y; geo points cross as latitude
     * and longitude doubles.
     */
    @Override
    public GeoPoint screenToWorld(Point aScreen) {
        return screenToWorldNative(aScreen.x, aScreen.y);
    }

    private native GeoPoint screenToWorldNative(int x, int y);

    private native Point worldToScreenNative(double latitude, double longitude);
}
