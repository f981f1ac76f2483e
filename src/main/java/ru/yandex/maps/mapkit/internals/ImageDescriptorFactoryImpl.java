/*
 * Creates image descriptors from five kinds of source: a Bitmap, a resource id, an asset name, a
 * file in the app's internal storage, or an absolute file path. Each call returns a new
 * descriptor, and the descriptor classes define equality. Two descriptors made from the same asset
 * name and AssetManager therefore compare equal.
 */
package ru.yandex.maps.mapkit.internals;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import ru.yandex.maps.mapkit.ImageDescriptor;

public class ImageDescriptorFactoryImpl {

    public static ImageDescriptor createFromBitmap(Bitmap aBitmap) {
        return new ImageDescriptorBitmap(aBitmap);
    }

    public static ImageDescriptor createFromResource(Resources aResources, int aResourceId) {
        return new ImageDescriptorResource(aResources, aResourceId);
    }

    public static ImageDescriptor createFromAsset(AssetManager aAssets, String aAssetName) {
        return new ImageDescriptorAsset(aAssets, aAssetName);
    }

    public static ImageDescriptor createFromInternalFile(Context aContext, String aFileName) {
        return new ImageDescriptorInternalFile(aContext, aFileName);
    }

    public static ImageDescriptor createFromFile(String aAbsolutePath) {
        return new ImageDescriptorFile(aAbsolutePath);
    }
}
