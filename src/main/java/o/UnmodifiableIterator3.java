/*
 * Base for iterators that cannot change their source: remove always throws, and subclasses supply
 * hasNext and next.
 */
package o;

import java.util.Iterator;

public abstract class UnmodifiableIterator3 implements Iterator {
    @Override // java.util.Iterator
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    protected UnmodifiableIterator3() {
    }
}
