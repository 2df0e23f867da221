package o;

import com.google.common.collect.ImmutableList;

/** An iterator over the elements of a {@code ImmutableList}, by index. */
final class ListElementIterator extends AbstractIndexedListIterator {
	private final ImmutableList list;

	ListElementIterator(ImmutableList list,int index) {
		// The size is fixed here; later list growth or shrinkage is not seen.
		super(list.size(),index);
		this.list = list;
	}

	@Override
	protected final Object get(int index) {
		return list.get(index);
	}
}
