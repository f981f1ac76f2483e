// Stand-in for the map SDK's ru.yandex.maps.mapkit.CameraPosition: where the camera looks (target), its azimuth
// and tilt in degrees, and its zoom. serialize's field order is what the stand-in engine reads in animationTo.
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class CameraPosition extends Serializable {
    private GeoPoint position;
    private float azimuth;
    private float tilt;
    private float zoom;

    public CameraPosition() {}

    public CameraPosition(GeoPoint position, float azimuth, float tilt, float zoom) {
        this.position = position;
        this.azimuth = azimuth;
        this.tilt = tilt;
        this.zoom = zoom;
    }

    public GeoPoint getPosition() { return position; }

    public void setPosition(GeoPoint position) { this.position = position; }

    public float getAzimuth() { return azimuth; }

    public float getTilt() { return tilt; }

    public float getZoom() { return zoom; }

    @Override
    public void serialize(Archive archive) {
        position = archive.addStruct(position, GeoPoint.class);
        azimuth = archive.add(azimuth);
        tilt = archive.add(tilt);
        zoom = archive.add(zoom);
    }
}
