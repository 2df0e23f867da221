package o;

/** An iterator over the elements of a {@code Tp}, by index. */
final class ListElementIterator extends IndexedIterator {
	private final Tp list;

	ListElementIterator(Tp list,int index) {
		// The size is fixed here; later list growth or shrinkage is not seen.
		super(list.size(),index);
		this.list = list;
	}

	@Override
	protected final Object get(int index) {
		return list.get(index);
	}
}
