/*
 * Walks an ArrayValue2 by position, starting at 0. It reads size again on every call, so it sees
 * the array's current length each time.
 */
package o;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ArrayIterator implements Iterator
{
    private int index;
    final ArrayValue2 array;
    
    @Override
    public final boolean hasNext() {
        return this.index < this.array.size();
    }
    
    @Override
    public final Object next() {
        // Reading past the end throws instead of returning UNDEFINED, as the Iterator contract
        // requires.
        if (this.index >= this.array.size()) {
            throw new NoSuchElementException("Out of bounds index: " + this.index);
        }
        return this.array.get(this.index++);
    }
    
    ArrayIterator(final ArrayValue2 array) {
        this.array = array;
        this.index = 0;
    }
}
