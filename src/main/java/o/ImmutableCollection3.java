/*
 * Base for read-only collections. Every mutating method throws UnsupportedOperationException, and
 * iteration goes through an unmodifiable iterator supplied by the subclass. toArray fills an array
 * of the caller's type, copying straight from a subclass's backing array and offsets when one is
 * available. RegularImmutableList and SubList override the internalArray, offset and copyIntoArray
 * hooks.
 */
package o;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class ImmutableCollection3 extends AbstractCollection implements Serializable {
    private static final java.lang.Object[] EMPTY_ARRAY = new java.lang.Object[0];

    @Override
    @Deprecated
    public final boolean add(java.lang.Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean remove(java.lang.Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final java.lang.Object[] toArray() {
        // For any non-empty collection the empty Object array takes the too-short branch, so the
        // result is a new Object[] of exactly size elements.
        return toArray(EMPTY_ARRAY);
    }

    @Override
    public final java.lang.Object[] toArray(java.lang.Object[] array) {
        // Throws NullPointerException on a null array before any sizing is done.
        array.getClass();
        int size = size();
        int length = array.length;
        // Example: size 3 with a length-0 array and a backing array copies the indices from
        // startOffset to endOffset into a new array of the caller's runtime type.
        if (length < size) {
            java.lang.Object[] internalArray = internalArray();
            if (internalArray != null) {
                return Arrays.copyOfRange(internalArray, startOffset(), endOffset(), array.getClass());
            }
            // Without a backing array, this allocates an array of the caller's component type
            // sized exactly to size, then falls through to the copy.
            array = (java.lang.Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        } else if (length > size) {
            // A larger array gets null just past the last element, so with size 2 and length 5,
            // index 2 becomes null.
            array[size] = null;
        }
        copyIntoArray(array, 0);
        return array;
    }

    public ImmutableList asList() {
        throw null;
    }

    public abstract UnmodifiableIterator3 unmodifiableIterator();

    @Override // java.util.Collection, java.util.AbstractCollection
    public Iterator iterator() {
        return unmodifiableIterator();
    }

    ImmutableCollection3() {
    }

    java.lang.Object[] internalArray() {
        throw null;
    }

    int endOffset() {
        throw null;
    }

    int startOffset() {
        throw null;
    }

    /**
     * Reports whether the collection views part of another list's storage: SubList returns true
     * and RegularImmutableList returns false.
     */
    abstract boolean isPartialView();

    int copyIntoArray(java.lang.Object[] dst, int offset) {
        throw null;
    }
}
