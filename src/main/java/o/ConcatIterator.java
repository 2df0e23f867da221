/*
 * Yields every element of the first iterator, then every element of the second, each wrapped as a
 * StringValue. The first iterator must produce Integers, which are turned into decimal text, and
 * the second must produce Strings. Any other element type causes a ClassCastException.
 */
package o;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ConcatIterator implements Iterator {
    final Iterator first;
    final Iterator second;
    
    @Override
    public final boolean hasNext() {
        return this.first.hasNext() || this.second.hasNext();
    }
    
    @Override
    public final Object next() {
        // The first iterator is drained completely before the second is read.
        if (this.first.hasNext()) {
            return new StringValue(((Integer)this.first.next()).toString());
        }
        if (this.second.hasNext()) {
            return new StringValue((String)this.second.next());
        }
        throw new NoSuchElementException();
    }
    
    ConcatIterator(final ArrayValue2 array, final Iterator first, final Iterator second) {
        this.first = first;
        this.second = second;
    }
}
