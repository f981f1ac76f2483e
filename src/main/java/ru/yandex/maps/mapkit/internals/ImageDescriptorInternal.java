/*
 * Base for image sources: subclasses supply a Bitmap and the equality key. load(long) turns the
 * bitmap into a direct RGBA buffer and passes it to native code with the given task pointer.
 */
package ru.yandex.maps.mapkit.internals;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

abstract class ImageDescriptorInternal {

	/**
	 * Objects of different classes never compare equal, even if both point at the same image,
	 * because isEquals is reached only for the exact same class. This also makes the casts inside
	 * the subclasses' isEquals succeed.
	 */
	@Override
	public boolean equals(Object aObject) {
		boolean result = false;
		if (aObject != null) {
			if (aObject == this) {
				result = true;
			} else if (aObject.getClass() == this.getClass()) {
				result = isEquals((ImageDescriptorInternal)aObject);
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return getHashCode();
	}

	/**
	 * Fails before any pixels are copied if the bitmap is not ARGB_8888.
	 */
	protected void load(long loadTaskPtr) {
		Bitmap bitmap = load();
		Bitmap.Config config = bitmap.getConfig();
		if (config != Bitmap.Config.ARGB_8888) {
			throw new RuntimeException(String.format("Unsupported bitmap format %s", bitmap.getConfig().toString()));
		}

		// 32 bits per pixel, matching the 4 bytes stored for each pixel below.
		int bpp = 32;
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		// This needs width × height × 4 bytes, so a 10×20 bitmap uses 800. A new direct buffer is
		// big-endian, so each ARGB int is rotated to RGBA and stored as R, G, B, A bytes.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = Integer.rotateLeft(pixels[i], 8);
		}
		ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4);
		buffer.asIntBuffer().put(pixels);
		// Width and height go along so the flat buffer can be split into rows, and loadTaskPtr is
		// passed back unchanged.
		onLoadCallbackNative(buffer, bitmap.getWidth(), bitmap.getHeight(), bpp, loadTaskPtr);
	}

	protected abstract Bitmap load();

	protected abstract boolean isEquals(ImageDescriptorInternal aImageDesc);
	protected abstract int getHashCode();

	public native long createImageDesriptor();
  
	private native void onLoadCallbackNative(ByteBuffer buffer, int width, int height, int bpp, long loadTaskPtr);
}
