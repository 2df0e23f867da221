/*
 * Walks a ByteString from front to back, one byte per call, using the size read once at
 * construction.
 */
package o;

import com.google.protobuf.ByteString;

import java.util.NoSuchElementException;

final class ByteSourceIterator implements ByteString.ByteIterator
{
	final ByteString source;
	private int position = 0;
	private final int size;

	ByteSourceIterator(ByteString source) {
		this.source = source;
		size = source.size();
	}
	
	@Override
	public final boolean hasNext() {
		return position < size;
	}
	@Override
	public final byte nextByte() {
		// Throws NoSuchElementException past the end, as the iterator contract requires, instead
		// of relying on byteAt.
		if(position >= size)throw new NoSuchElementException();
		return source.byteAt(position++);
	}
	@Override
	public final Byte next() {
		// Boxes the result of nextByte, so both access paths move the same cursor.
		return nextByte();
	}
}
