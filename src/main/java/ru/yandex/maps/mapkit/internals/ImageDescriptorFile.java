/*
 * Describes an image read from an absolute file path and opens a new FileInputStream on each call
 * to open.
 */
package ru.yandex.maps.mapkit.internals;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.yandex.maps.mapkit.ImageDescriptor;

final class ImageDescriptorFile extends ImageDescriptorStream implements ImageDescriptor {

	private final String absolutePath;

	public ImageDescriptorFile(String aAbsolutePath) {
		super();

		absolutePath = aAbsolutePath;
	}

	@Override
	protected InputStream open() throws IOException {
		return new FileInputStream(absolutePath);
	}
	
	/**
	 * Equal when the paths are equal or both are null; the hash is the path's own.
	 */
	@Override
	protected boolean isEquals(ImageDescriptorInternal aImageDesc) {
		ImageDescriptorFile other = (ImageDescriptorFile)aImageDesc;

		return absolutePath == null ? other.absolutePath == null : absolutePath.equals(other.absolutePath);
	}

	@Override
	protected int getHashCode() {
		return absolutePath.hashCode();
	}
}
