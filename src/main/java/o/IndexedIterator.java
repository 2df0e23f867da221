package o;

import java.util.NoSuchElementException;

/**
 * List iterator across a fixed number of elements that are retrieved by position.
 */
abstract class IndexedIterator extends Ts {
	private final int size;
	private int position;

	/**
	 * Returns the element with the specified index. This method is called by {@link #next()} and {@link #previous()}.
	 */
	protected abstract Object get(int index);

	/**
	 * Constructs an iterator across a sequence of the given size whose initial position is as specified.
	 *
	 * @param position the position of the first element to return from {@link #next()}
	 */
	protected IndexedIterator(int size,int position) {
		Te.read(position,size,"index");
		this.size = size;
		this.position = position;
	}

	@Override
	public final boolean hasNext() {
		return position < size;
	}

	@Override
	public final Object next() {
		if(!hasNext()) {
			throw new NoSuchElementException();
		}
		// Reads the current position, then advances it by one.
		return get(position++);
	}

	@Override
	public final int nextIndex() {
		return position;
	}

	@Override
	public final boolean hasPrevious() {
		return position > 0;
	}

	@Override
	public final Object previous() {
		if(!hasPrevious()) {
			throw new NoSuchElementException();
		}
		// Decrements first, so after next() returned index i, previous() returns index i again.
		return get(--position);
	}

	@Override
	public final int previousIndex() {
		// Gives -1 at the start, where hasPrevious() is false.
		return position - 1;
	}
}
