// Stand-in for the map SDK's ru.yandex.maps.ErrorListener, the base of the SDK's request listeners.
package ru.yandex.maps;

public interface ErrorListener {
}
