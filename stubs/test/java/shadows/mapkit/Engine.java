// Stand-in for the map SDK's native engine (libYandexMapKitJni): the state its natives keep, used by the
// Robolectric shadows of this package. Handles are non-zero, unique and never reused; the maps' cameras use
// Web Mercator with 256-pixel tiles; locations come from Android's LocationManager.
package shadows.mapkit;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import ru.yandex.maps.mapkit.ImageDescriptor;
import ru.yandex.maps.mapkit.InputListener;
import ru.yandex.maps.mapkit.MapViewListener;
import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.ByteBufferArchiveReader;
import ru.yandex.maps.mapkit.internals.NativeObject;
import ru.yandex.maps.mapkit.internals.Serializable;
import ru.yandex.maps.mapkit.location.LocationListener;

final class Engine {
    static final float MIN_ZOOM = 0, MAX_ZOOM = 19;
    static final int PLACEMARK_HIT_RADIUS = 24;

    private static long nextHandle = 1;
    private static final HashMap<Long, Object> objects = new HashMap<Long, Object>();
    private static Application app;

    private Engine() {}

    /**
     * A new Robolectric application means a new process: forget everything the old one had. Only the
     * first application is noticed here; a run of several tests resets the engine after each one
     * (MapKitStandIn.reset), since threads of an ended test may still call in.
     */
    static synchronized void checkProcess() {
        if (app == null) reset();
    }

    /** Forgets every handle; the current application is the one the engine now serves. */
    static synchronized void reset() {
        for (Object o : objects.values()) if (o instanceof LocationState) ((LocationState) o).stop();
        objects.clear();
        tiles.clear();
        app = RuntimeEnvironment.getApplication();
    }

    static synchronized long put(Object o) {
        long h = nextHandle++;
        objects.put(h, o);
        return h;
    }

    static synchronized Object get(long handle) {
        return objects.get(handle);
    }

    static synchronized Object release(long handle) {
        return objects.remove(handle);
    }

    static <T> T get(long handle, Class<T> type) {
        Object o = get(handle);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    /** The handle a binding (NativeObject) holds. */
    static long ptrOf(Object nativeObject) {
        try {
            Field f = NativeObject.class.getDeclaredField("ptr");
            f.setAccessible(true);
            return f.getLong(nativeObject);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Reads a struct the Java side serialized with JniHelpers.serialize (data in [0, position())). */
    static <T extends Serializable> T decode(ByteBuffer buffer, Class<T> type) {
        ByteBuffer b = buffer.duplicate();
        b.flip();
        return new ByteBufferArchiveReader(b).addStruct(null, type);
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- storage

    /** The engine's cache: the tiles ("zoom/x/y") its maps have shown, TILE_BYTES each, until erased. */
    static final int TILE_BYTES = 16 * 1024;
    private static final LinkedHashSet<String> tiles = new LinkedHashSet<String>();

    static synchronized long storageSize() {
        // In this stub the reported size is the number of cached tile keys times the fixed
        // TILE_BYTES. The real MapKit cache reports the bytes its stored data actually takes,
        // which differ from tile to tile.
        return tiles.size() * (long) TILE_BYTES;
    }

    static synchronized void eraseStorage() {
        tiles.clear();
    }

    /** Caches the tiles of the map's zoom level that its view shows around the camera. */
    static synchronized void cacheTiles(MapState m) {
        int z = (int) Math.floor(m.zoom), n = 1 << z;
        double[] c = MapState.toWorld(m.lat, m.lon, 256.0 * n);
        int[] size = m.size();
        double half = Math.hypot(size[0], size[1]) / 2 * Math.pow(2, z - m.zoom);
        for (int x = (int) Math.floor((c[0] - half) / 256); x <= (int) Math.floor((c[0] + half) / 256); x++) {
            for (int y = Math.max(0, (int) Math.floor((c[1] - half) / 256));
                 y <= Math.min(n - 1, (int) Math.floor((c[1] + half) / 256)); y++) {
                tiles.add(z + "/" + ((x % n) + n) % n + "/" + y);
            }
        }
    }

    // ---------------------------------------------------------------- maps

    static final class CoreViewState {
        MapState map;
    }

    /** A view's gesture recognizer: one finger drags the map, two pinch-zoom it, a touch without moving taps it. */
    static final class GestureState {
        static final float TOUCH_SLOP = 8;
        static final long LONG_TAP_MS = 500;
        final long coreView;
        float downX, downY, lastX, lastY;
        double lastSpan;
        long downTime;
        boolean moved;

        GestureState(long coreView) {
            this.coreView = coreView;
        }

        boolean onTouch(android.view.MotionEvent e) {
            CoreViewState core = get(coreView, CoreViewState.class);
            MapState m = core == null ? null : core.map;
            if (m == null || m.destroyed) return true;
            switch (e.getActionMasked()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = lastY = e.getY();
                    downTime = e.getEventTime();
                    moved = false;
                    break;
                case android.view.MotionEvent.ACTION_POINTER_DOWN:
                    moved = true;
                    lastSpan = span(e);
                    break;
                case android.view.MotionEvent.ACTION_MOVE:
                    // Two fingers only change the zoom here, by the base-2 log of the ratio of
                    // finger spans. For example, spans of 100 then 200 pixels add log2(2) = 1 zoom
                    // level. MapKit's own gestures also rotate and tilt the map with two fingers,
                    // which this stub never does.
                    if (e.getPointerCount() >= 2) {
                        double sp = span(e);
                        if (lastSpan > 0 && sp > 0) m.setCamera(m.lat, m.lon,
                                (float) (m.zoom + Math.log(sp / lastSpan) / Math.log(2)), m.azimuth, m.tilt);
                        lastSpan = sp;
                        break;
                    }
                    if (Math.hypot(e.getX() - downX, e.getY() - downY) > TOUCH_SLOP) moved = true;
                    if (moved) {
                        int[] size = m.size();
                        GeoPoint c = m.screenToWorld(size[0] / 2.0 - (e.getX() - lastX), size[1] / 2.0 - (e.getY() - lastY));
                        m.setCamera(c.getLatitude(), c.getLongitude(), m.zoom, m.azimuth, m.tilt);
                    }
                    lastX = e.getX();
                    lastY = e.getY();
                    break;
                case android.view.MotionEvent.ACTION_POINTER_UP:
                    lastSpan = 0;
                    break;
                case android.view.MotionEvent.ACTION_UP:
                    if (!moved) {
                        if (e.getEventTime() - downTime >= LONG_TAP_MS) {
                            InputListener l = m.inputListener();
                            if (l != null) l.onLongTap(m.screenToWorld(e.getX(), e.getY()));
                        } else {
                            m.tapAt(e.getX(), e.getY());
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        private static double span(android.view.MotionEvent e) {
            return e.getPointerCount() < 2 ? 0 : Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
        }
    }

    static final class MapState {
        final WeakReference<View> view;
        double lat = 0, lon = 0;
        float zoom = 2, azimuth = 0, tilt = 0;
        int mapType, nightMode;
        long inputListener, mapViewListener;
        final CollectionState root = new CollectionState(this);
        final long rootHandle, updaterHandle, modelHandle;
        boolean destroyed, notifyPending;

        MapState(View view) {
            this.view = new WeakReference<View>(view);
            rootHandle = put(root);
            updaterHandle = put(this);
            modelHandle = put(this);
        }

        int[] size() {
            View v = view.get();
            if (v != null && v.getWidth() > 0 && v.getHeight() > 0) return new int[] {v.getWidth(), v.getHeight()};
            Context c = v != null ? v.getContext() : RuntimeEnvironment.getApplication();
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            return new int[] {dm.widthPixels, dm.heightPixels};
        }

        double worldSize() {
            return 256 * Math.pow(2, zoom);
        }

        static double[] toWorld(double lat, double lon, double s) {
            double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
            return new double[] {(lon + 180) / 360 * s, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * s};
        }

        /**
         * This projection and screenToWorld ignore tilt, so points map as on a flat camera that is
         * turned only by azimuth. MapKit draws a tilted camera in perspective, so screen positions
         * there differ once tilt is non-zero.
         */
        Point worldToScreen(double plat, double plon) {
            double s = worldSize();
            double[] c = toWorld(lat, lon, s), p = toWorld(plat, plon, s);
            double dx = p[0] - c[0], dy = p[1] - c[1];
            dx -= Math.rint(dx / s) * s;
            double a = Math.toRadians(azimuth), cos = Math.cos(a), sin = Math.sin(a);
            int[] size = size();
            return new Point((int) Math.round(size[0] / 2.0 + dx * cos + dy * sin),
                    (int) Math.round(size[1] / 2.0 - dx * sin + dy * cos));
        }

        GeoPoint screenToWorld(double x, double y) {
            int[] size = size();
            double rx = x - size[0] / 2.0, ry = y - size[1] / 2.0;
            double a = Math.toRadians(azimuth), cos = Math.cos(a), sin = Math.sin(a);
            double s = worldSize();
            double[] c = toWorld(lat, lon, s);
            double wx = c[0] + rx * cos - ry * sin, wy = c[1] + rx * sin + ry * cos;
            double plon = wx / s * 360 - 180;
            plon = plon - Math.floor((plon + 180) / 360) * 360;
            double plat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / s)));
            return new GeoPoint(plat, plon);
        }

        void setCamera(double lat, double lon, float zoom, float azimuth, float tilt) {
            this.lat = Math.max(-85, Math.min(85, lat));
            this.lon = lon;
            this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
            this.azimuth = ((azimuth % 360) + 360) % 360;
            this.tilt = tilt;
            cacheTiles(this);
            cameraChanged();
        }

        /** The map's MapViewListener hears of camera changes on the main looper, once per burst of changes. */
        void cameraChanged() {
            if (notifyPending || destroyed) return;
            notifyPending = true;
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyPending = false;
                    MapViewListener l = get(mapViewListener, MapViewListener.class);
                    if (l != null && !destroyed) l.onCameraViewChanged();
                }
            });
        }

        InputListener inputListener() {
            return get(inputListener, InputListener.class);
        }

        /**
         * A tap at a screen point: the topmost visible object there that has a tap listener gets it (a placemark
         * within PLACEMARK_HIT_RADIUS pixels, a circle containing the point; higher z-index, then later added,
         * wins); otherwise the InputListener's onTap gets the point's position. Returns the object's handle or 0.
         */
        long tapAt(double x, double y) {
            GeoPoint world = screenToWorld(x, y);
            long hit = 0;
            int hitZ = Integer.MIN_VALUE;
            for (java.util.Map.Entry<Long, ObjectState> e : new ArrayList<java.util.Map.Entry<Long, ObjectState>>(
                    root.children.entrySet())) {
                ObjectState s = e.getValue();
                if (!s.visible || get(s.tapListener) == null) continue;
                boolean inside;
                if (s.circle) {
                    inside = distanceMeters(s.lat, s.lon, world.getLatitude(), world.getLongitude()) <= s.radius;
                } else {
                    Point p = worldToScreen(s.lat, s.lon);
                    inside = Math.hypot(p.x - x, p.y - y) <= PLACEMARK_HIT_RADIUS;
                }
                if (inside && s.zIndex >= hitZ) {
                    hit = e.getKey();
                    hitZ = s.zIndex;
                }
            }
            if (hit != 0) {
                root.children.get(hit).tap(hit);
                return hit;
            }
            InputListener l = inputListener();
            if (l != null) l.onTap(world);
            return 0;
        }

        void destroy() {
            destroyed = true;
            root.clear();
            release(rootHandle);
            release(updaterHandle);
            release(modelHandle);
        }
    }

    static final class CollectionState {
        final MapState map;
        final LinkedHashMap<Long, ObjectState> children = new LinkedHashMap<Long, ObjectState>();

        CollectionState(MapState map) {
            this.map = map;
        }

        long add(ObjectState o) {
            long h = put(o);
            children.put(h, o);
            return h;
        }

        void remove(long handle) {
            if (children.remove(handle) != null) release(handle);
        }

        void clear() {
            for (Long h : new ArrayList<Long>(children.keySet())) remove(h);
        }

        long[] handles() {
            long[] r = new long[children.size()];
            int i = 0;
            for (Long h : children.keySet()) r[i++] = h;
            return r;
        }
    }

    static final class ObjectState {
        final boolean circle;
        double lat, lon;
        float radius;
        ImageDescriptor icon;
        int zIndex, fillColor, outlineColor, outlineWidth;
        boolean visible = true, draggable, geodesic;
        long tapListener;

        ObjectState(boolean circle, double lat, double lon, float radius) {
            this.circle = circle;
            this.lat = lat;
            this.lon = lon;
            this.radius = radius;
        }

        GeoBounds bounds() {
            double dLat = circle ? Math.toDegrees(radius / 6371000.0) : 0;
            double dLon = circle ? dLat / Math.max(0.01, Math.cos(Math.toRadians(lat))) : 0;
            return new GeoBounds(new GeoPoint(lat - dLat, lon - dLon), new GeoPoint(lat + dLat, lon + dLon));
        }

        /** Calls the tap listener set on the object (through the engine's resolver, as the engine would). */
        boolean tap(long handle) {
            Object resolver = get(tapListener);
            if (resolver == null) return false;
            try {
                Method m = resolver.getClass().getDeclaredMethod("onTap", long.class);
                m.setAccessible(true);
                m.invoke(resolver, handle);
                return true;
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException) throw (RuntimeException) t;
                if (t instanceof Error) throw (Error) t;
                throw new RuntimeException(t);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---------------------------------------------------------------- location

    /** One location manager: fixes from Android's LocationManager (GPS and network providers), on the main looper. */
    static final class LocationState implements android.location.LocationListener {
        final LinkedHashSet<Long> subscribers = new LinkedHashSet<Long>();
        final LinkedHashMap<Long, Integer> singles = new LinkedHashMap<Long, Integer>();
        android.location.Location latest;
        boolean listening;

        static android.location.LocationManager android() {
            return (android.location.LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        static final String[] PROVIDERS = {android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER};

        android.location.Location best() {
            android.location.Location best = latest;
            for (String p : PROVIDERS) {
                android.location.Location l = null;
                try {
                    l = android().getLastKnownLocation(p);
                } catch (RuntimeException ignored) {
                    // provider missing or not permitted
                }
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        }

        ru.yandex.maps.mapkit.location.Location last() {
            android.location.Location l = best();
            return l == null ? null : convert(l);
        }

        boolean enabled() {
            for (String p : PROVIDERS) {
                try {
                    if (android().isProviderEnabled(p)) return true;
                } catch (RuntimeException ignored) {
                    // provider missing
                }
            }
            return false;
        }

        static ru.yandex.maps.mapkit.location.Location convert(android.location.Location a) {
            ru.yandex.maps.mapkit.location.Location l = new ru.yandex.maps.mapkit.location.Location();
            l.setPos(new GeoPoint(a.getLatitude(), a.getLongitude()));
            l.setAccuracyClass(android.location.LocationManager.GPS_PROVIDER.equals(a.getProvider())
                    ? ru.yandex.maps.mapkit.location.Location.AccuracyClass.FINE
                    : ru.yandex.maps.mapkit.location.Location.AccuracyClass.COARSE);
            if (a.hasAccuracy()) l.setAccuracy(a.getAccuracy());
            if (a.hasSpeed()) l.setSpeed(a.getSpeed());
            if (a.hasBearing()) l.setAzimuth(a.getBearing());
            if (a.hasAltitude()) l.setAltitude((float) a.getAltitude());
            long now = System.currentTimeMillis();
            long time = a.getTime() > 0 ? a.getTime() : now;
            l.setAbsoluteTimestamp(time * 1000);            // microseconds since the epoch
            l.setRelativeTimestamp(Math.max(0, now - time) / 1000); // age in seconds
            return l;
        }

        void subscribe(long listener) {
            subscribers.add(listener);
            listen();
            final android.location.Location l = best();
            if (l != null) post(listener, l, true);
        }

        void unsubscribe(long listener) {
            subscribers.remove(listener);
            if (subscribers.isEmpty() && singles.isEmpty()) stop();
        }

        void single(int accuracy, long listener) {
            android.location.Location l = best();
            if (l != null) {
                post(listener, l, false);
            } else {
                singles.put(listener, accuracy);
                listen();
            }
        }

        private void post(final long listener, final android.location.Location fix, final boolean subscription) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (subscription && !subscribers.contains(listener)) return;
                    deliver(listener, fix);
                }
            });
        }

        private static void deliver(long listener, android.location.Location fix) {
            LocationListener l = get(listener, LocationListener.class);
            if (l != null) l.onLocationChanged(convert(fix));
        }

        private void listen() {
            if (listening) return;
            for (String p : PROVIDERS) {
                try {
                    android().requestLocationUpdates(p, 0L, 0f, this, Looper.getMainLooper());
                    listening = true;
                } catch (RuntimeException ignored) {
                    // provider missing or not permitted
                }
            }
        }

        void stop() {
            if (!listening) return;
            listening = false;
            try {
                android().removeUpdates(this);
            } catch (RuntimeException ignored) {
                // the application is gone
            }
        }

        @Override
        public void onLocationChanged(android.location.Location fix) {
            latest = fix;
            List<Long> once = new ArrayList<Long>(singles.keySet());
            singles.clear();
            for (long l : once) deliver(l, fix);
            for (long l : new ArrayList<Long>(subscribers)) {
                if (subscribers.contains(l)) deliver(l, fix);
            }
            if (subscribers.isEmpty() && singles.isEmpty()) stop();
        }
    }
}
