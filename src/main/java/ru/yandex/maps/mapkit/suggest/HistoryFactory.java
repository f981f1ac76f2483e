/*
 * Creates a History by asking native code for a long handle tied to the given key, then wrapping
 * that handle in a HistoryBinding.
 */
package ru.yandex.maps.mapkit.suggest;

import ru.yandex.maps.mapkit.internals.HistoryBinding;

public final class HistoryFactory
{
    public static History createHistory(final String aKey)
    {
        return new HistoryBinding(createHistoryNative(aKey));
    }
    
    private static native long createHistoryNative(final String aKey);
}
