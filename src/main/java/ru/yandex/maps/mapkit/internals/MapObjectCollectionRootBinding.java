/*
 * Acts as the top of a tree of map object collections and turns native callbacks, which carry only
 * raw native pointers, back into the Java binding objects that user listeners expect. Each
 * collection, the root itself included, is added to allCollections. Tap, drag and visitor
 * callbacks arrive at a resolver, which searches every registered collection for the binding that
 * owns the pointer and passes that binding to the wrapped user listener. Each listener kind has
 * its own ListenerManager, whose createNative hook builds a native peer around a resolver rather
 * than around the user's listener.
 */
package ru.yandex.maps.mapkit.internals;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.MapObjectDragListener;
import ru.yandex.maps.mapkit.MapObjectTapListener;
import ru.yandex.maps.mapkit.MapObjectVisitor;

public final class MapObjectCollectionRootBinding extends MapObjectCollectionBinding {
    /**
     * Native code receives a resolver, not the user listener, so each pointer is mapped to its
     * binding before the listener runs.
     */
    private final ListenerManager<MapObjectTapListener> tapListeners =
            new ListenerManager<MapObjectTapListener>() {
                @Override protected long createNative(MapObjectTapListener aListener) {
                    return createMapObjectTapListenerNative(new MapObjectTapListenerResolver(aListener));
                }
            };
    private final ListenerManager<MapObjectDragListener> dragListeners =
            new ListenerManager<MapObjectDragListener>() {
                @Override protected long createNative(MapObjectDragListener aListener) {
                    return createMapObjectDragListenerNative(new MapObjectDragListenerResolver(aListener));
                }
            };
    private final ListenerManager<MapObjectVisitor> visitors =
            new ListenerManager<MapObjectVisitor>() {
                @Override protected long createNative(MapObjectVisitor aVisitor) {
                    return createMapObjectVisitorNative(new MapObjectVisitorResolver(aVisitor));
                }
            };
    /**
     * Collections that can own map objects. Lookups scan this list in insertion order, with the
     * root first, and the first collection whose resolvePtr returns non-null wins.
     */
    private final ArrayList<MapObjectCollectionBinding> allCollections = 
            new ArrayList<MapObjectCollectionBinding>();

    /**
     * The root has no parent, so it passes null. It registers itself so that objects added
     * directly to it can be resolved.
     */
    public MapObjectCollectionRootBinding(final long aPtr) {
        super(aPtr, null);
        registerCollection(this);
    }

    private static native long createMapObjectTapListenerNative(MapObjectTapListenerBinding aListener);
    private static native long createMapObjectDragListenerNative(MapObjectDragListenerBinding aListener);
    private static native long createMapObjectVisitorNative(MapObjectVisitorBinding aVisitor);

    /**
     * This is a linear search, so its cost grows with the number of registered collections. A
     * pointer that no collection recognises throws a RuntimeException, which aborts the callback
     * that asked for it.
     */
    private MapObjectBinding resolvePtrInAllCollections(final long aPtr) {
        for (MapObjectCollectionBinding it : allCollections) {
            final MapObjectBinding res = it.resolvePtr(aPtr);
            if (res != null)
                return res;
        }
        throw new RuntimeException("Unbinded object");
    }

    protected void registerCollection(final MapObjectCollectionBinding aCollection) {
        allCollections.add(aCollection);
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a collection registered twice can
     * still be found after one unregister.
     */
    protected void unregisterCollection(final MapObjectCollectionBinding aCollection) {
        allCollections.remove(aCollection);
    }

    /**
     * The root is its own root, so no parent is needed here.
     */
    @Override
    protected MapObjectCollectionRootBinding getRoot() {
        return this;
    }

    /**
     * The returned wrapper holds the native peer built by tapListeners.createNative, and native
     * calls receive its pointer.
     */
    protected ListenerWrapper<MapObjectTapListener> createTapListener(final MapObjectTapListener aListener) {
        return tapListeners.wrap(aListener);
    }

    protected ListenerWrapper<MapObjectDragListener> createDragListener(final MapObjectDragListener aListener) {
        return dragListeners.wrap(aListener);
    }

    protected ListenerWrapper<MapObjectVisitor> createVisitor(final MapObjectVisitor aVisitor) {
        return visitors.wrap(aVisitor);
    }

    /**
     * These are the calls native code makes on a visitor. There is one method per map object kind,
     * and each receives that object's native pointer.
     */
    private interface MapObjectVisitorBinding {
        void onPlacemarkVisited(long aPlacemarkPtr);
        void onPolylineVisited(long aPolylinePtr);
        void onPolygonVisited(long aPolygonPtr);
        void onCircleVisited(long aCirclePtr);
    }

    /**
     * This is a non-static inner class so that it can reach the root's resolvePtrInAllCollections.
     * Each method casts the resolved binding to the kind named by the method. A binding of any
     * other kind makes the cast throw ClassCastException.
     */
    private final class MapObjectVisitorResolver implements MapObjectVisitorBinding {
        private final MapObjectVisitor visitor;

        public MapObjectVisitorResolver(final MapObjectVisitor aVisitor) {
            visitor = aVisitor;
        }

        @Override
        public void onPlacemarkVisited(final long aPlacemarkPtr) {
            visitor.onPlacemarkVisited((PlacemarkMapObjectBinding) resolvePtrInAllCollections(aPlacemarkPtr));
        }

        @Override
        public void onPolylineVisited(final long aPolylinePtr) {
            visitor.onPolylineVisited((PolylineMapObjectBinding) resolvePtrInAllCollections(aPolylinePtr));
        }

        @Override
        public void onPolygonVisited(final long aPolygonPtr) {
            visitor.onPolygonVisited((PolygonMapObjectBinding) resolvePtrInAllCollections(aPolygonPtr));
        }

        @Override
        public void onCircleVisited(final long aCirclePtr) {
            visitor.onCircleVisited((CircleMapObjectBinding) resolvePtrInAllCollections(aCirclePtr));
        }
    }

    private interface MapObjectDragListenerBinding {
        void onDragStart(long aMapObjectPtr);
        void onDragEnd(long aMapObjectPtr);
        void onDrag(long aMapObjectPtr);
    }

    /**
     * All three drag phases are forwarded with the resolved binding, passed on as a
     * MapObjectBinding.
     */
    private final class MapObjectDragListenerResolver implements MapObjectDragListenerBinding {
        private final MapObjectDragListener listener;

        public MapObjectDragListenerResolver(final MapObjectDragListener aListener) {
            listener = aListener;
        }

        @Override
        public void onDragStart(final long aMapObjectPtr) {
            listener.onDragStart(resolvePtrInAllCollections(aMapObjectPtr));
        }

        @Override
        public void onDragEnd(final long aMapObjectPtr) {
            listener.onDragEnd(resolvePtrInAllCollections(aMapObjectPtr));
        }

        @Override
        public void onDrag(final long aMapObjectPtr) {
            listener.onDrag(resolvePtrInAllCollections(aMapObjectPtr));
        }
    }

    private interface MapObjectTapListenerBinding {
        void onTap(long aMapObjectPtr);
    }
    /**
     * Taps follow the same pattern: a native pointer comes in and the resolved binding goes out to
     * the user listener.
     */
    private final class MapObjectTapListenerResolver implements MapObjectTapListenerBinding {
        private final MapObjectTapListener listener;
        public MapObjectTapListenerResolver(final MapObjectTapListener aListener) {
            listener = aListener;
        }
        @Override
        public void onTap(final long aMapObjectPtr) {
            listener.onTap(resolvePtrInAllCollections(aMapObjectPtr));
        }
    }
}
