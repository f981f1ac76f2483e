/*
 * Converts between the app's Geo entity and the map kit's GeoPoint and Location, and computes
 * distances and bearings from latitude and longitude in degrees.
 */
package ru.daldeno.util;

import ru.daldeno.proto.entities.Geo;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;

public class GeoUtils {

    public static Geo toGeo(Location _location)
    {
        return new Geo.Builder().lon(_location.getPos().getLongitude()).lat(_location.getPos().getLatitude()).build();
    }

    public static Geo toGeo(GeoPoint _location)
    {
        return new Geo.Builder().lon(_location.getLongitude()).lat(_location.getLatitude()).build();
    }

    /**
     * Returns the unbuilt builder so callers can set further fields before build().
     */
    public static Geo.Builder toGeoBuilder(Location _location)
    {
        return new Geo.Builder().lon(_location.getPos().getLongitude()).lat(_location.getPos().getLatitude());
    }

    public static GeoPoint toGeoPoint(Geo geo) {
        // GeoPoint takes latitude first, then longitude.
        GeoPoint result = new GeoPoint(geo.lat,geo.lon);
        return result;
    }

    /**
     * Plain Euclidean distance in degrees, not metres; e.g. (0,0) to (3,4) gives 5. It ignores
     * that a degree of longitude shrinks away from the equator.
     */
    public static double distanceGrad(GeoPoint location1,GeoPoint location2) {
        double xdiff=location1.getLatitude()-location2.getLatitude();
        double ydiff=location1.getLongitude()-location2.getLongitude();
        return Math.sqrt(xdiff*xdiff+ydiff*ydiff);
    }

    public static double distance(GeoPoint location1,GeoPoint location2) {
        double phi1=Math.toRadians(location1.getLatitude());
        double phi2=Math.toRadians(location2.getLatitude());
        double londiff=Math.toRadians(location2.getLongitude()-location1.getLongitude());
        // Mean Earth radius in metres, so distance returns metres via the spherical law of
        // cosines. Example: two equator points 1 degree apart give acos(cos 1°) ≈ 0.017453 rad ×
        // 6,371,000 ≈ 111,195 m.
        double r=6371000d;

        // For identical or nearly identical points the argument may round past 1.0, so it is
        // capped at 1.0 before Math.acos.
        return Math.acos(Math.min(1d, Math.sin(phi1)*Math.sin(phi2)+Math.cos(phi1)*Math.cos(phi2)*Math.cos(londiff)))*r;
    }

    public static double distance(Geo location1, Geo location2) {
        return GeoUtils.distance(GeoUtils.toGeoPoint(location1),GeoUtils.toGeoPoint(location2));
    }

    public static double bearing(GeoPoint location1,GeoPoint location2) {
        // Despite their names, fLat and fLng hold the two longitudes in degrees, and tLat and tLng
        // the two latitudes in radians.
        double fLat=location1.getLongitude();
        double fLng=location2.getLongitude();
        double tLat=Math.toRadians(location1.getLatitude());
        double tLng=Math.toRadians(location2.getLatitude());
        double dLng=Math.toRadians(fLng-fLat);
        double y = Math.sin(dLng)*Math.cos(tLng);
        double x = Math.cos(tLat)*Math.sin(tLng) - Math.sin(tLat)*Math.cos(tLng)*Math.cos(dLng);
        // atan2 yields -180 to 180 degrees; adding 360 and taking % 360 maps it into 0 up to 360,
        // e.g. -90 becomes 270. The result is the initial bearing from location1 towards
        // location2.
        return (Math.toDegrees(Math.atan2(y, x))+360)%360;
    }
}
