/*
 * Extends the unmodifiable iterator to ListIterator, with add and set also final and throwing
 * UnsupportedOperationException. Every iterator ImmutableList2 hands out therefore cannot change
 * its list.
 */
package o;

import java.util.ListIterator;

public abstract class UnmodifiableListIterator2<E> extends UnmodifiableIterator2<E> implements ListIterator<E> {
    @Override
    @Deprecated
    public final void add(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void set(E e) {
        throw new UnsupportedOperationException();
    }

    protected UnmodifiableListIterator2() {
    }
}
