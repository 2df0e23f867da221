/*
 * Adds the ListIterator contract to the read-only iterator base, rejecting add and set as well as
 * remove with UnsupportedOperationException. Only navigation and reading remain available.
 */
package o;

import java.util.ListIterator;

public abstract class UnmodifiableListIterator3 extends UnmodifiableIterator3 implements ListIterator {
    @Override // java.util.ListIterator
    @Deprecated
    public final void add(java.lang.Object e) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.ListIterator
    @Deprecated
    public final void set(java.lang.Object e) {
        throw new UnsupportedOperationException();
    }

    protected UnmodifiableListIterator3() {
    }
}
