/*
 * Abstract Serializable base that types the source metadata list in SearchMetadata.
 */
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.internals.Serializable;

public abstract class SourceMetadata extends Serializable {
}
