// Test helpers for the stand-in of the map SDK's native engine (the shadows of this package): list a map's
// placemarks and circles, tap map objects or the map, forget the engine's state.
package shadows.mapkit;

import android.graphics.Point;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.maps.mapkit.CircleMapObject;
import ru.yandex.maps.mapkit.InputListener;
import ru.yandex.maps.mapkit.Map;
import ru.yandex.maps.mapkit.MapKit;
import ru.yandex.maps.mapkit.MapObject;
import ru.yandex.maps.mapkit.PlacemarkMapObject;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

public final class MapKitStandIn {
    /** How near (in pixels) to a placemark a tapAt must land to hit it. */
    public static final int PLACEMARK_HIT_RADIUS = Engine.PLACEMARK_HIT_RADIUS;

    private MapKitStandIn() {}

    /** The placemarks on the map (its root collection), in the order they were added. */
    public static List<PlacemarkMapObject> placemarks(Map map) {
        List<PlacemarkMapObject> r = new ArrayList<PlacemarkMapObject>();
        for (MapObject o : map.getMapObjects().getChildren()) if (o instanceof PlacemarkMapObject) r.add((PlacemarkMapObject) o);
        return r;
    }

    /** The circles on the map (its root collection), in the order they were added. */
    public static List<CircleMapObject> circles(Map map) {
        List<CircleMapObject> r = new ArrayList<CircleMapObject>();
        for (MapObject o : map.getMapObjects().getChildren()) if (o instanceof CircleMapObject) r.add((CircleMapObject) o);
        return r;
    }

    /** Taps a map object: calls the tap listener set on it. False if it has none. */
    public static boolean tap(MapObject object) {
        long h = Engine.ptrOf(object);
        Engine.ObjectState s = Engine.get(h, Engine.ObjectState.class);
        if (s == null) throw new IllegalArgumentException("not on a map: " + object);
        return s.tap(h);
    }

    /**
     * Taps the map at a screen point, as a finger would (touch events on the MapView do the same): the topmost
     * visible object there that has a tap listener gets the tap (a placemark within PLACEMARK_HIT_RADIUS pixels
     * of the point, or a circle containing it); otherwise the map's InputListener gets onTap with the point's
     * geographic position. Returns the tapped object, or null if the map itself was tapped.
     */
    public static MapObject tapAt(Map map, Point screen) {
        long hit = mapState(map).tapAt(screen.x, screen.y);
        if (hit == 0) return null;
        for (MapObject o : map.getMapObjects().getChildren()) if (Engine.ptrOf(o) == hit) return o;
        return null;
    }

    /** Calls the map's InputListener.onTap; false if the map has no input listener. */
    public static boolean tapMap(Map map, GeoPoint point) {
        InputListener l = mapState(map).inputListener();
        if (l == null) return false;
        l.onTap(point);
        return true;
    }

    /** Calls the map's InputListener.onLongTap; false if the map has no input listener. */
    public static boolean longTapMap(Map map, GeoPoint point) {
        InputListener l = mapState(map).inputListener();
        if (l == null) return false;
        l.onLongTap(point);
        return true;
    }

    /**
     * Forgets all engine state and the MapKit singleton, as a new process would. The engine also does this by
     * itself when it sees a new Robolectric application; a test may call it in @After to drop its maps at once.
     */
    public static void reset() {
        Engine.reset();
        try {
            for (String name : new String[] {"instance", "retainCounter"}) {
                Field f = MapKit.class.getDeclaredField(name);
                f.setAccessible(true);
                if (f.getType() == int.class) f.setInt(null, 0); else f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Engine.MapState mapState(Map map) {
        Engine.MapState m = Engine.get(Engine.ptrOf(map), Engine.MapState.class);
        if (m == null) throw new IllegalArgumentException("map is disposed or unknown: " + map);
        return m;
    }
}
