/*
 * Writes archive bytes into a growable heap or direct ByteBuffer, which starts at 4096 bytes
 * unless a capacity is given.
 */
package ru.yandex.maps.mapkit.internals;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferArchiveWriter extends ArchiveWriter {

	private static ByteBuffer allocate(int aCapacity, boolean aDirect) {
		return (aDirect ? ByteBuffer.allocateDirect(aCapacity) : ByteBuffer.allocate(aCapacity));
	}

	/**
	 * Grows by half again, or to the exact need if that is larger: at capacity 4096, needing 4100
	 * gives 6144 and needing 10000 gives 10000. The old contents are copied from position 0 and
	 * the write position is restored.
	 */
	private void ensureCapacity(int aCapacity) {
		if (mBuffer.capacity() < aCapacity) {
			int newCapacity = mBuffer.capacity() + mBuffer.capacity() / 2;
			if (newCapacity < aCapacity) {
				newCapacity = aCapacity;
			}

			ByteBuffer newBuffer = allocate(newCapacity, direct);
			int position = mBuffer.position();
			((Buffer) mBuffer).position(0);
			newBuffer.put(mBuffer);
			((Buffer) newBuffer).position(position);

			mBuffer = newBuffer;
		}
	}

	@Override
	protected void write(byte[] aData) {
		ensureCapacity(mBuffer.position() + aData.length);
		mBuffer.put(aData);
	}

	private ByteBuffer mBuffer = null;
	final private boolean direct;

	public ByteBufferArchiveWriter(boolean aDirect) {
		super();

		direct = aDirect;
		mBuffer = allocate(4096, direct);
	}

	public ByteBufferArchiveWriter(int aCapacity, boolean aDirect) {
		super();

		direct = aDirect;
		mBuffer = allocate(aCapacity, direct);
	}

	/**
	 * After growth this is a new object, so fetch it after writing; its position sits just past
	 * the last written byte and its limit is its capacity.
	 */
	public final ByteBuffer getBuffer() {
		return mBuffer;
  }
}
