// Stand-in for the map SDK's ru.yandex.maps.mapkit.Disposable: an object whose engine resources are freed by dispose().
package ru.yandex.maps.mapkit;

public interface Disposable {
    void dispose();
}
