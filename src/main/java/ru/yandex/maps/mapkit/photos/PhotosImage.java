/*
 * One photo's width, height, size variant and id, serialized in that order through Archive. The id
 * setter does a null check, and the size is written as a required enum.
 */
package ru.yandex.maps.mapkit.photos;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class PhotosImage extends Serializable {
    public static final Creator<PhotosImage> CREATOR = new Creator<>(PhotosImage.class);

    /**
     * Size variants, from the original down through the lettered sizes. serialize writes them as
     * enums, so adding or reordering constants may change how stored values map.
     */
    public enum Size {
        ORIG,
        XXXS,
        XXS,
        XS,
        S,
        M,
        L,
        XL,
        XXL,
        XXXL
    }

    private int width;
    private int height;
    private Size size;
    private String id;

    public int getWidth() {
        return width;
    }

    public void setWidth(int aWidth) {
        width = aWidth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int aHeight) {
        height = aHeight;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size aSize) {
        size = aSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String aId) {
        JniHelpers.checkNotNull(aId);

        id = aId;
    }

    /**
     * Each value is assigned back from the archive so that reading fills the object. The call
     * order is the byte layout.
     */
    @Override
    public void serialize(Archive aArchive) {
        PhotosImage self = this;
        self.width = aArchive.add(self.width);
        self.height = aArchive.add(self.height);
        self.size = aArchive.addEnum(self.size, Size.class);
        self.id = aArchive.add(self.id);
    }
}
