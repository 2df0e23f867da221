/*
 * Read-only list iterator over a fixed count of indices, where the subclass supplies the element
 * at each index through get. One cursor, checked at construction to lie in 0..size inclusive,
 * moves forward in next and backward in previous, and the bounds never follow later changes to the
 * source's size.
 */
package o;

import java.util.NoSuchElementException;

abstract class AbstractIndexedListIterator extends UnmodifiableListIterator2 {
    private final int size;
    /**
     * Cursor sits between elements: next reads get(position) and then increments, while previous
     * decrements and then reads. With size 3 and position 3, hasNext is false and previous returns
     * get(2), leaving position at 2.
     */
    private int position;

    protected abstract java.lang.Object get(int index);

    protected AbstractIndexedListIterator(int size, int position) {
        com.google.common.base.Preconditions.checkPositionIndex(position, size, "index");
        this.size = size;
        this.position = position;
    }

    @Override
    public final boolean hasNext() {
        return this.position < this.size;
    }

    @Override
    public final java.lang.Object next() {
        if (hasNext()) {
            return get(this.position++);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.position;
    }

    @Override
    public final boolean hasPrevious() {
        return this.position > 0;
    }

    @Override
    public final java.lang.Object previous() {
        if (hasPrevious()) {
            return get(--this.position);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        // At the start this is -1, which is the value the ListIterator contract requires there.
        return this.position - 1;
    }
}
