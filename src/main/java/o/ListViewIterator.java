/*
 * Iterates an ImmutableList by index, reading each element through the list's get, with the size
 * captured once at construction.
 */
package o;

import com.google.common.collect.ImmutableList;

final class ListViewIterator extends IndexedListIterator2 {
    private final ImmutableList list;

    ListViewIterator(ImmutableList list, int position) {
        super(list.size(), position);
        this.list = list;
    }

    @Override // o.IndexedListIterator2
    protected final java.lang.Object get(int i) {
        return this.list.get(i);
    }
}
