/*
 * Keeps one reference-counted ListenerWrapper per listener, so a listener has at most one native
 * counterpart at a time. A wrapper removes its listener through remove when its count reaches
 * zero.
 */
package ru.yandex.maps.mapkit.internals;

import java.util.HashMap;
import java.util.Map;

public abstract class ListenerManager<TListener> {
    private final Map<TListener, ListenerWrapper<TListener>> mapping
            = new HashMap<TListener, ListenerWrapper<TListener>>();

    public ListenerWrapper<TListener> wrap(TListener aListener) {
        ListenerWrapper<TListener> wrapperInstance;
        if (!mapping.containsKey(aListener)) {
            // A null listener is accepted as a key and gets pointer 0 without a call to
            // createNative. Wrapping the same listener again only adds a use, so two wrap calls
            // need two releases.
            final long nativePtr = aListener == null ? 0 : createNative(aListener);
            wrapperInstance = new ListenerWrapper<TListener>(this, aListener, nativePtr);
            mapping.put(aListener, wrapperInstance);
        } else {
            wrapperInstance = mapping.get(aListener);
            wrapperInstance.oneMoreUse();
        }

        return wrapperInstance;
    }

    public ListenerWrapper<TListener> getWrapper(TListener aListener) {
        return mapping.get(aListener);
    }

    void remove(TListener aListener) {
        mapping.remove(aListener);
    }

    protected abstract long createNative(TListener aListener);
}
