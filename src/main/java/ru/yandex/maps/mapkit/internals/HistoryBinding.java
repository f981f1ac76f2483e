/*
 * Adapts native search history to the History interface. Queries are lowercased before they are
 * stored and patterns before they are matched, so "Moscow" and "moscow" are stored and found
 * alike.
 */
package ru.yandex.maps.mapkit.internals;

import java.util.List;

import ru.yandex.maps.mapkit.suggest.History;

public class HistoryBinding extends NativeObject implements History {
    public HistoryBinding(long aPtr) {
        super(aPtr);
    }

    /**
     * toLowerCase uses the default locale, so the stored form can depend on device settings.
     */
    @Override
    public void add(String aQuery) {
        String query = aQuery.toLowerCase();
        addNative(query);
    }

    @Override
    public List<String> getAll() {
        return getAllNative();
    }

    @Override
    public List<String> getMatched(String aPattern) {
        String pattern = aPattern.toLowerCase();
        return getMathcedNative(pattern);
    }
    
    @Override
    public void clear() {
        clearNative();
    }

    /**
     * Calls releaseNative before resetNative.
     */
    @Override
    public void dispose() {
        releaseNative();
        resetNative();
    }

    @Override
    protected void finalize() {
        checkReleasedOnFinalize();
    }

    private native List<String> getAllNative();

    private native List<String> getMathcedNative(String pattern);

    private native void addNative(String query);

    private native void clearNative();

    private native void releaseNative();
}
