package o;

import com.google.common.collect.ImmutableList;

/**
 * A list iterator that reads each element from the backing list by index.
 */
final class ListViewIterator extends IndexedListIterator2 {
    private final ImmutableList list;

    ListViewIterator(ImmutableList r2, int i) {
        // The cursor range is fixed to the list's size at creation.
        super(r2.size(), i);
        this.list = r2;
    }

    @Override // o.IndexedListIterator2
    protected final java.lang.Object get(int i) {
        return this.list.get(i);
    }
}
