/*
 * Feed of photo entries that tells the base Feed which entry class to build.
 */
package ru.yandex.maps.mapkit.photos;

import ru.yandex.maps.Feed;

public class PhotosFeed extends Feed<PhotosEntry> {
    @Override
    protected Class<PhotosEntry> getEntryType() {
        return PhotosEntry.class;
    }
}
