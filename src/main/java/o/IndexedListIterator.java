/*
 * List iterator over an ImmutableList2, with the element count taken from list.size() once at
 * construction and each element read through list.get.
 */
package o;

final class IndexedListIterator extends AbstractIndexedListIterator {
    private final ImmutableList2 list;

    IndexedListIterator(ImmutableList2 list, int position) {
        super(list.size(), position);
        this.list = list;
    }

    @Override
    protected final java.lang.Object get(int index) {
        return this.list.get(index);
    }
}
