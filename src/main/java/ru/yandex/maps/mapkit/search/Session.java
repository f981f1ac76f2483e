/*
 * Marks a search session that adds nothing beyond being Disposable.
 */
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.Disposable;

public interface Session extends Disposable {
}
