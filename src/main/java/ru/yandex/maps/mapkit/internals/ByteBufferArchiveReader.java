/*
 * Feeds a reading archive from a ByteBuffer. It switches that buffer to native byte order to match
 * the writer and consumes bytes from the buffer's current position.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferArchiveReader extends ArchiveReader {

	public ByteBufferArchiveReader(ByteBuffer aBuffer) {
		super();

		mBuffer = aBuffer;
		mBuffer.order(ByteOrder.nativeOrder());
	}

	private ByteBuffer mBuffer = null;
	
	/**
	 * Lengths below 8192 are copied into one shared scratch array, and that array is returned as
	 * is. The result is then longer than aLength and is overwritten by the next read, so callers
	 * must use it at once. A 10000-byte read gets its own array.
	 */
	@Override
	protected byte[] read(int aLength) {
		final byte[] toReturn;

		if (aLength < cache.length) {
			mBuffer.get(cache, 0, aLength);
			toReturn = cache;
		} else {
			toReturn = new byte[aLength];
			mBuffer.get(toReturn);
		}

		return toReturn;
	}

	@Override
	@SuppressWarnings("SuspiciousGetterSetter")
	protected ByteBuffer getByteBuffer() {
		//! returns a reference to internal buffer
		return mBuffer;
	}

	private final byte[] cache = new byte[8192];
}
