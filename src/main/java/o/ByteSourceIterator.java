package o;

import java.util.NoSuchElementException;

final class ByteSourceIterator extends BaseByteIterator
{
	final Ui source;
	private int position = 0;
	private final int size;

	ByteSourceIterator(Ui source) {
		this.source = source;
		// The size is read once here, so later changes to the source's size are not seen.
		size = source.MediaBrowserCompat$CustomActionResultReceiver();
	}
	
	@Override
	public final boolean hasNext() {
		return position < size;
	}
	@Override
	public final byte MediaBrowserCompat$CustomActionResultReceiver() {
		if(position >= size)throw new NoSuchElementException();
		return source.read(position++);
	}
}
