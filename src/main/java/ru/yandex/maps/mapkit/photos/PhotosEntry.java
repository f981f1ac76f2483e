/*
 * Feed entry for photos. It adds an optional point and a list of images to the base entry fields.
 * serialize writes the base part first, then the point, then the images.
 */
package ru.yandex.maps.mapkit.photos;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.maps.FeedEntry;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public class PhotosEntry extends FeedEntry {
    public static final Serializable.Creator<PhotosEntry> CREATOR = new Serializable.Creator<>(PhotosEntry.class);

    private GeoPoint point;
    /**
     * The list is final and is filled in place by addList. getImages returns the live list, so
     * changes made through it are serialized.
     */
    private final ArrayList<PhotosImage> images = new ArrayList<>();

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint aPoint) {
        point = aPoint;
    }

    public List<PhotosImage> getImages() {
        return images;
    }

    @Override
    public void serialize(Archive aArchive) {
        // The base fields come first in the layout, so a reader has to read them in the same
        // order.
        super.serialize(aArchive);

        PhotosEntry self = this;
        self.point = aArchive.addOptionalStruct(self.point, GeoPoint.class);
        aArchive.addList(self.images, PhotosImage.class);
    }
}
