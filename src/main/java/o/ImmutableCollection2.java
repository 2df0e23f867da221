/*
 * Base for collections that can't be changed: each mutator is final and throws
 * UnsupportedOperationException, and iteration comes from the subclass's createIterator. toArray
 * sizes or allocates the target array and, when a subclass exposes a backing array, copies its
 * range from internalArray, internalArrayStart and internalArrayEnd.
 */
package o;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class ImmutableCollection2 extends AbstractCollection implements Serializable {
    /**
     * Shared zero-length array that makes toArray() always allocate or copy an Object[] of exact
     * size, except when the collection is empty, where this array itself is returned.
     */
    private static final java.lang.Object[] EMPTY_ARRAY = new java.lang.Object[0];

    @Deprecated
    public final boolean add(java.lang.Object obj) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    public abstract UnmodifiableIterator2 createIterator();

    @Deprecated
    public final boolean remove(java.lang.Object obj) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Package-private, so only classes in package o can extend this.
     */
    ImmutableCollection2() {
    }

    @Override
    public Iterator iterator() {
        return createIterator();
    }

    @Override
    public final java.lang.Object[] toArray() {
        return toArray(EMPTY_ARRAY);
    }

    @Override
    public final java.lang.Object[] toArray(java.lang.Object[] array) {
        // Fails with NullPointerException on a null array before any work is done.
        array.getClass();
        int size = size();
        int length = array.length;
        if (length < size) {
            java.lang.Object[] internal = internalArray();
            if (internal != null) {
                // The backing range is copied straight into an array of the caller's runtime type,
                // skipping copyIntoArray.
                return Arrays.copyOfRange(internal, internalArrayStart(), internalArrayEnd(), array.getClass());
            }
            array = (java.lang.Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        } else if (length > size) {
            // Per the Collection contract, the slot just past the last element is nulled when the
            // given array is longer.
            array[size] = null;
        }
        copyIntoArray(array, 0);
        return array;
    }

    int copyIntoArray(java.lang.Object[] array, int offset) {
        throw null;
    }

    java.lang.Object[] internalArray() {
        throw null;
    }

    int internalArrayStart() {
        throw null;
    }

    int internalArrayEnd() {
        throw null;
    }
}
