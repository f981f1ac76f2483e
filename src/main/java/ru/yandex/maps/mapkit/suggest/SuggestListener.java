/*
 * Callback interface that adds delivery of a list of suggestion Elements to the error callbacks
 * inherited from ErrorListener.
 */
package ru.yandex.maps.mapkit.suggest;

import java.util.List;

import ru.yandex.maps.ErrorListener;

public interface SuggestListener extends ErrorListener
{
    public void onSuggestElementsReceived(final List<Element> aElements);
}
