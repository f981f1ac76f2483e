/*
 * Describes an image stored as an app asset, opened by name from an AssetManager each time open is
 * called.
 */
package ru.yandex.maps.mapkit.internals;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import ru.yandex.maps.mapkit.ImageDescriptor;

final class ImageDescriptorAsset extends ImageDescriptorStream implements ImageDescriptor {

	private final AssetManager assets;
	private final String assetName;

	public ImageDescriptorAsset(AssetManager aAssets, String aAssetName) {
		super();

		assets = aAssets;
		assetName = aAssetName;
	}

	@Override
	protected InputStream open() throws IOException {
		return assets.open(assetName);
	}

	/**
	 * Equal when the asset names match and both AssetManagers are equal. The hash uses the name
	 * alone, which stays consistent because equal descriptors share the name.
	 */
	@Override
	protected boolean isEquals(ImageDescriptorInternal aImageDesc) {
		ImageDescriptorAsset other = (ImageDescriptorAsset)aImageDesc;

		return (assetName == null ? other.assetName == null : assetName.equals(other.assetName))
				&& assets.equals(other.assets);
	}

	@Override
	protected int getHashCode() {
		return assetName.hashCode();
	}
}
