/*
 * Describes an image by an Android resource id and decodes it with BitmapFactory when load is
 * called. Two descriptors match when both the id and the Resources object are equal, and the id
 * alone serves as the hash.
 */
package ru.yandex.maps.mapkit.internals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.yandex.maps.mapkit.ImageDescriptor;

final class ImageDescriptorResource extends ImageDescriptorInternal implements ImageDescriptor {
    private final Resources resources;
    private final int id;

    public ImageDescriptorResource(final Resources aResources, final int aResourceId) {
        resources = aResources;
        id = aResourceId;
    }

    @Override
    protected Bitmap load() {
        return BitmapFactory.decodeResource(resources, id);
    }

    @Override
    public boolean isEquals(final ImageDescriptorInternal aImageDesc) {
        // Precondition: the argument is an ImageDescriptorResource, otherwise the cast throws.
        final ImageDescriptorResource other = (ImageDescriptorResource) aImageDesc;
        return id == other.id && resources.equals(other.resources);
    }

    @Override
    public int getHashCode() {
        return id;
    }
}
