/*
 * Bidirectional read-only list iterator that keeps a cursor index and asks the subclass for
 * elements through get. The cursor sits between elements: next returns the element at the cursor
 * and then advances, while previous steps back and then returns.
 */
package o;

import java.util.NoSuchElementException;

abstract class IndexedListIterator2 extends UnmodifiableListIterator3 {
    private final int size;
    /**
     * The cursor ranges from 0 to size, and size is fixed when the iterator is built.
     */
    private int position;

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.position < this.size;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.position > 0;
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.position;
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        return this.position - 1;
    }

    protected IndexedListIterator2(int size, int position) {
        // Accepts a position equal to size, which starts the iterator at the end; with size 4,
        // positions 0 to 4 are accepted and others throw.
        com.google.common.base.Preconditions.checkPositionIndex(position, size, "index");
        this.size = size;
        this.position = position;
    }

    protected abstract java.lang.Object get(int i);

    @Override // java.util.Iterator
    public final java.lang.Object next() {
        if (hasNext()) {
            int i = this.position;
            this.position = i + 1;
            return get(i);
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.ListIterator
    public final java.lang.Object previous() {
        if (hasPrevious()) {
            // From position 3, previous returns get(2) and leaves the cursor at 2, so a following
            // next returns that same element again.
            int i = this.position - 1;
            this.position = i;
            return get(i);
        }
        throw new NoSuchElementException();
    }
}
