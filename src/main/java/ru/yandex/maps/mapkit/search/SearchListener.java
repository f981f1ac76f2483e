package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.ErrorListener;
import ru.yandex.maps.mapkit.GeoObjectCollection;

/**
 * Both callbacks receive the metadata together with the object collection. Failures arrive through
 * methods inherited from ErrorListener.
 */
public interface SearchListener extends ErrorListener {

    /**
     * Called when response is received and loaded successfully.
     */
    void onSubmit(SearchMetadata searchMetadata, GeoObjectCollection geoObjectCollection);

    /**
     * Called when next page response is received and loaded successfully.
     */
    void onFetchNextPage(SearchMetadata searchMetadata, GeoObjectCollection geoObjectCollection);

}
