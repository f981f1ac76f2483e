/*
 * Describes an image in the app's private internal storage, opened by file name through the
 * Context each time open is called.
 */
package ru.yandex.maps.mapkit.internals;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import ru.yandex.maps.mapkit.ImageDescriptor;

final class ImageDescriptorInternalFile extends ImageDescriptorStream implements ImageDescriptor {

	private final Context context;
	private final String fileName;

	public ImageDescriptorInternalFile(Context aContext, String aFileName) {
		super();

		context = aContext;
		fileName = aFileName;
	}

	@Override
	protected InputStream open() throws IOException {
		return context.openFileInput(fileName);
	}
	
	/**
	 * Equal when the file names match and the Contexts are equal. The hash uses only the file
	 * name, which stays consistent with that rule.
	 */
	@Override
	protected boolean isEquals(ImageDescriptorInternal aImageDesc) {
		ImageDescriptorInternalFile other = (ImageDescriptorInternalFile)aImageDesc;

		return (fileName == null ? other.fileName == null : fileName.equals(other.fileName))
				&& context.equals(other.context);
	}

	@Override
	protected int getHashCode() {
		return fileName.hashCode();
	}
}
