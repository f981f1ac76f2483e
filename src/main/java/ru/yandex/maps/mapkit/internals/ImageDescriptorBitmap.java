/*
 * Holds an in-memory Bitmap as an image source and returns it unchanged from load.
 */
package ru.yandex.maps.mapkit.internals;

import android.graphics.Bitmap;

import ru.yandex.maps.mapkit.ImageDescriptor;

final class ImageDescriptorBitmap extends ImageDescriptorInternal implements ImageDescriptor {

	private final Bitmap bitmap;

	/**
	 * Rejects null and any config other than ARGB_8888 up front, so a bad bitmap fails when the
	 * descriptor is created rather than later during loading.
	 */
	public ImageDescriptorBitmap(Bitmap aBitmap) {
		super();

		if (aBitmap == null) {
			throw new IllegalArgumentException("Bitmap cannot be null");
		}

		if (aBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			throw new RuntimeException(String.format("Unsupported bitmap format %s. Only ARGB_8888 supported", aBitmap.getConfig().toString()));
		}

		bitmap = aBitmap;
	}

	@Override
	protected Bitmap load() {
		return bitmap;
	}

	/**
	 * Equality and hash come from the Bitmap's own equals and hashCode.
	 */
	@Override
	protected boolean isEquals(ImageDescriptorInternal aImageDesc) {
		ImageDescriptorBitmap other = (ImageDescriptorBitmap) aImageDesc;

		return bitmap.equals(other.bitmap);
	}

	@Override
	protected int getHashCode() {
		return bitmap.hashCode();
	}
}
