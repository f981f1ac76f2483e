/*
 * Pairs a Java listener with its native pointer and counts the uses handed out by
 * ListenerManager.wrap, starting at one.
 */
package ru.yandex.maps.mapkit.internals;

public class ListenerWrapper<TListener> {
    private final TListener listener;
    private final long listenerPtr;
    private int count;
    private final ListenerManager<TListener> manager;

    ListenerWrapper(ListenerManager<TListener> aManager, TListener aListener, long aListenerPtr) {
        listener = aListener;
        listenerPtr = aListenerPtr;
        count = 1;
        manager = aManager;
    }

    public long getNativePtr() {
        return listenerPtr;
    }

    TListener getListener() {
        return listener;
    }

    public void release() {
        count--;
        // On the last release the native interface is freed and the manager forgets the listener,
        // so a later wrap builds a fresh native object.
        if (count == 0) {
            JniHelpers.releaseInterface(listenerPtr);
            manager.remove(listener);
        }
    }

    void oneMoreUse() {
        count++;
    }
};
