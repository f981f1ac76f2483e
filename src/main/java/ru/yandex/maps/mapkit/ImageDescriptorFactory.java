/*
 * Static factory methods that build an ImageDescriptor from a Bitmap, a resource id, an asset
 * name, a file in app-internal storage or an absolute path. Each one forwards to
 * ImageDescriptorFactoryImpl. The Context-taking variants first resolve the Resources, the
 * AssetManager or the Context, so callers never pass those objects themselves.
 */
package ru.yandex.maps.mapkit;

import android.content.Context;
import android.graphics.Bitmap;

import ru.yandex.maps.mapkit.internals.ImageDescriptorFactoryImpl;

public final class ImageDescriptorFactory {
    public static ImageDescriptor createFromBitmap(Bitmap aBitmap) {
        return ImageDescriptorFactoryImpl.createFromBitmap(aBitmap);
    }

    public static ImageDescriptor createFromResource(int aResourceId, Context aContext) {
        return ImageDescriptorFactoryImpl.createFromResource(aContext.getResources(), aResourceId);
    }

    public static ImageDescriptor createFromAsset(String aAssetName, Context aContext) {
        return ImageDescriptorFactoryImpl.createFromAsset(aContext.getResources().getAssets(), aAssetName);
    }

    public static ImageDescriptor createFromInternalFile(String aFileName, Context aContext) {
        return ImageDescriptorFactoryImpl.createFromInternalFile(aContext, aFileName);
    }

    public static ImageDescriptor createFromFile(String aAbsolutePath) {
        return ImageDescriptorFactoryImpl.createFromFile(aAbsolutePath);
    }
}
