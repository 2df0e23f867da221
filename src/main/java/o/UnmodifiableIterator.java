/*
 * Iterator base whose remove always throws UnsupportedOperationException, leaving hasNext and next
 * to subclasses.
 */
package o;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator {
    @Override
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    protected UnmodifiableIterator() {
    }
}
