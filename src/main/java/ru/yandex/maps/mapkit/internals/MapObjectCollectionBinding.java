/*
 * Collection node of the map object tree. Each add method has native code create the object, wraps
 * the returned pointer in a binding whose parent is this collection, and stores that binding in
 * children under the pointer. Nested collections are also registered with the root, and disposing
 * or removing a node disposes its bindings recursively. getChildren and remove rely on children
 * holding a binding for every pointer that native code reports.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.yandex.maps.mapkit.CircleMapObject;
import ru.yandex.maps.mapkit.MapObject;
import ru.yandex.maps.mapkit.MapObjectCollection;
import ru.yandex.maps.mapkit.MapObjectVisitor;
import ru.yandex.maps.mapkit.PlacemarkMapObject;
import ru.yandex.maps.mapkit.PolygonMapObject;
import ru.yandex.maps.mapkit.PolylineMapObject;
import ru.yandex.maps.mapkit.geometry.CircleGeometry;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.geometry.PolygonGeometry;
import ru.yandex.maps.mapkit.geometry.PolylineGeometry;

public class MapObjectCollectionBinding extends MapObjectBinding implements MapObjectCollection {

    /**
     * Keyed by native pointer so that pointers coming back from native code resolve to the same
     * Java binding.
     */
    private final HashMap<Long, MapObjectBinding> children;

    public MapObjectCollectionBinding(final long aPtr, final MapObjectCollectionBinding aParent) {
        super(aPtr, aParent);
        children = new HashMap<Long, MapObjectBinding>();
    }

    private <T extends MapObjectBinding> T addChild(final T aObject) {
        children.put(aObject.getMapObjectNativePtr(), aObject);
        return aObject;
    }

    protected MapObjectBinding resolvePtr(long ptr) {
        return children.get(ptr);
    }

    @Override
    public void dispose() {
        // Child collections unregister themselves from the root in their own dispose, so this
        // recursion needs no extra bookkeeping.
        for (final Map.Entry<Long, MapObjectBinding> it : children.entrySet()) {
            it.getValue().dispose();
        }
        children.clear();
        getRoot().unregisterCollection(this);
        super.dispose();
    }

    @Override
    public List<MapObject> getChildren() {
        List<MapObject> result = new ArrayList<MapObject>();
        // The order comes from native code and the map only translates pointers; a pointer with no
        // binding throws.
        for (final long it : getChildrenNative()) {
            final MapObjectBinding child = children.get(it);
            if (child == null) {
                throw new RuntimeException("Unbinded object");
            }
            result.add(child);
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public void traverse(final MapObjectVisitor aVisitor) {
        final ListenerWrapper<MapObjectVisitor> visitor = getRoot().createVisitor(aVisitor);
        // The visitor wrapper lives only for this call and is released in finally, even when the
        // traversal throws.
        try {
            traverseNative(visitor.getNativePtr());
        } finally {
            visitor.release();
        }
    }

    @Override
    public PlacemarkMapObject addPlacemark(final GeoPoint aGeometry) {
        return addChild(new PlacemarkMapObjectBinding(
            addPlacemarkNative(aGeometry.getLatitude(), aGeometry.getLongitude()), this));
    }

    private native long addPlacemarkNative(double aLatitude, double aLongitude);

    @Override
    public PolylineMapObject addPolyline(final PolylineGeometry aGeometry) {
        return addChild(new PolylineMapObjectBinding(addPolylineNative(JniHelpers.serialize(aGeometry)), this));
    }

    private native long addPolylineNative(ByteBuffer aGeometry);

    @Override
    public PolygonMapObject addPolygon(final PolygonGeometry aGeometry) {
        return addChild(new PolygonMapObjectBinding(addPolygonNative(JniHelpers.serialize(aGeometry)), this));
    }

    private native long addPolygonNative(ByteBuffer aGeometry);

    @Override
    public CircleMapObject addCircle(final CircleGeometry aGeometry) {
        return addChild(new CircleMapObjectBinding(addCircleNative(JniHelpers.serialize(aGeometry)), this));
    }

    private native long addCircleNative(ByteBuffer aGeometry);

    @Override
    public MapObjectCollection addCollection() {
        final MapObjectCollectionBinding result =
                addChild(new MapObjectCollectionBinding(addCollectionNative(), this));
        // Registering tells the root about each new collection, and dispose undoes it.
        getRoot().registerCollection(result);
        return result;
    }

    private native long addCollectionNative();

    @Override
    public void remove(final MapObject aMapObject) {
        final MapObjectBinding object = (MapObjectBinding) aMapObject;
        // Native removal happens before dispose resets this binding's native side. The key is the
        // long pointer boxed to Long, which matches the keys stored by addChild.
        removeNative(object);
        children.remove(object.getNativePtr());
        object.dispose();
    }

    private native void removeNative(MapObjectBinding aObject);

    @Override
    public void removeAll() {
        // The native objects are removed first, then every binding is disposed and the map is
        // emptied; child collections unregister from the root in their own dispose.
        removeAllNative();
        for (final MapObjectBinding it : children.values()) {
            it.dispose();
        }
        children.clear();
    }

    private native void removeAllNative();

    private native void traverseNative(long listenerPtr);

    private native long[] getChildrenNative();
};
