/*
 * Forwards camera commands to a native object. Geo points are flattened into latitude and
 * longitude doubles, screen points into integer x and y, and offsets and velocities into floats.
 * CameraPosition and GeoBounds are first serialized into a ByteBuffer with JniHelpers. Methods
 * with no such arguments are declared native directly, and each overload gets its own private
 * native entry point, such as moveToNative and moveToNative2.
 */
package ru.yandex.maps.mapkit.internals;

import android.graphics.Point;
import android.graphics.PointF;

import java.nio.ByteBuffer;

import ru.yandex.maps.mapkit.CameraPosition;
import ru.yandex.maps.mapkit.CameraUpdater;
import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

public class CameraUpdaterBinding extends NativeObject implements CameraUpdater {
    public CameraUpdaterBinding(long aPtr) {
        super(aPtr);
    }

    @Override
    public void moveTo(GeoPoint aPosition, boolean aIsAnimated) {
        moveToNative(aPosition.getLatitude(), aPosition.getLongitude(), aIsAnimated);
    }

    @Override
    public void moveTo(GeoPoint aPosition, float aZoom, boolean aIsAnimated) {
        moveToNative2(aPosition.getLatitude(), aPosition.getLongitude(), aZoom, aIsAnimated);
    }

    @Override
    public native void moveTo(float aZoom, boolean aIsAnimated);

    /**
     * The focus is an integer screen point and the delta is in fractional pixels; both are split
     * into x and y for the native call.
     */
    @Override
    public void moveBy(Point aScreenFocus, PointF aPixelDelta, boolean aIsAnimated) {
        moveByNative(aScreenFocus.x, aScreenFocus.y, aPixelDelta.x, aPixelDelta.y, aIsAnimated);
    }

    @Override
    public void zoomBy(float aZoomDelta, boolean aIsAnimated) {
        zoomByNative(aZoomDelta, aIsAnimated);
    }

    /**
     * Like the other zoomBy but anchored on a screen point, so it goes to a separate native method
     * that takes the focus coordinates first.
     */
    @Override
    public void zoomBy(Point aScreenFocus, float aZoomDelta, boolean aIsAnimated) {
        zoomByNative2(aScreenFocus.x, aScreenFocus.y, aZoomDelta, aIsAnimated);
    }

    @Override
    public native void zoomIn(boolean aIsAnimated);

    @Override
    public native void zoomOut(boolean aIsAnimated);

    @Override
    public void rotationTo(Point aScreenFocus, float aAzimuth, boolean aIsAnimated) {
        rotationToNative(aScreenFocus.x, aScreenFocus.y, aAzimuth, aIsAnimated);
    }

    @Override
    public void rotationBy(Point aScreenFocus, float aAzimuthDelta, boolean aIsAnimated) {
        rotationByNative(aScreenFocus.x, aScreenFocus.y, aAzimuthDelta, aIsAnimated);
    }

    /**
     * The position travels as a serialized buffer rather than separate fields, so its byte layout
     * must match what the native side reads.
     */
    @Override
    public void animationTo(CameraPosition aNewPosition, boolean aIsAnimated) {
        animationToNative(JniHelpers.serialize(aNewPosition), aIsAnimated);
    }

    @Override
    public void kineticMove(Point aScreenFocus, PointF aVelocity) {
        kineticMoveNative(aScreenFocus.x, aScreenFocus.y, aVelocity.x, aVelocity.y);
    }

    @Override
    public native void stopKineticMoveAndZoom();

    /**
     * The two corners are sent as minX, minY, maxX, maxY in that order.
     */
    @Override
    public void setCenterBorders(Point aScreenMin, Point aScreenMax) {
        setCenterBordersNative(aScreenMin.x, aScreenMin.y, aScreenMax.x, aScreenMax.y);
    }

    /**
     * Bounds are serialized the same way as the camera position in animationTo.
     */
    @Override
    public void fitTo(GeoBounds aBounds, boolean aIsAnimated) {
        fitToNative(JniHelpers.serialize(aBounds), aIsAnimated);
    }

    @Override
    public native void switchTargeting(boolean aLockZoomLevel, boolean aIsAnimated);

    private native void moveToNative(double latitude, double longitude, boolean aIsAnimated);

    private native void moveToNative2(double latitude, double longitude, float aZoom, boolean aIsAnimated);

    private native void moveByNative(int x, int y, float xOffset, float yOffset, boolean aIsAnimated);

    private native void zoomByNative(float zoomDelta, boolean aIsAnimated);

    private native void zoomByNative2(int x, int y, float zoomDelta, boolean aIsAnimated);

    private native void rotationToNative(int x, int y, float azimuth, boolean aIsAnimated);

    private native void rotationByNative(int x, int y, float azimuth, boolean aIsAnimated);

    private native void kineticMoveNative(int x, int y, float xVelocity, float yVelocity);

    private native void animationToNative(ByteBuffer serializedPosition, boolean aIsAnimated);

    private native void setCenterBordersNative(int minX, int minY, int maxX, int maxY);

    private native void fitToNative(ByteBuffer bounds, boolean aIsAnimated);
}
