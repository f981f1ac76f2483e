/*
 * Declares a disposable suggestion source with two operations: submit, which takes query text
 * together with a GeoBounds area and a GeoPoint location, and cancel, which takes nothing.
 */
package ru.yandex.maps.mapkit.suggest;

import ru.yandex.maps.mapkit.Disposable;
import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

public interface SuggestManager extends Disposable
{
    public void submit(final String aQuery,
                       final GeoBounds aSearchArea,
                       final GeoPoint aSearchLocation);

    public void cancel();
}
