// Stand-in for the map SDK's ru.yandex.maps.mapkit.ImageDescriptor: an image (resource, bitmap, asset, file) for a placemark icon.
package ru.yandex.maps.mapkit;

public interface ImageDescriptor {
}
