/*
 * Supplies the shared List behavior for an immutable, random-access list family, built on size and
 * get from subclasses. Every mutator throws UnsupportedOperationException. All iteration goes
 * through listIteratorAt, which reuses one iterator for empty lists and creates an
 * IndexedListIterator otherwise. equals and hashCode follow the java.util.List contract, so an
 * instance can equal any other List with the same elements.
 */
package o;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList2<E> extends ImmutableCollection2<E> implements List<E>, RandomAccess {
    /**
     * One iterator over the empty singleton, handed out for every empty list.
     */
    private static final UnmodifiableListIterator2 EMPTY_ITERATOR = new IndexedListIterator<java.lang.Object>(EmptyImmutableList.INSTANCE, 0);

    ImmutableList2() {
    }

    public static <E> ImmutableList2<E> empty() {
        return (ImmutableList2<E>) EmptyImmutableList.INSTANCE;
    }

    /**
     * A full-range request returns this list and a zero-length one returns empty(); any other
     * range becomes an ImmutableSubList view. For example, on a size-5 list, subListOf(1, 4) gives
     * a view of length 3 that starts at index 1.
     */
    public ImmutableList2<E> subListOf(int fromIndex, int toIndex) {
        Checks.checkRange(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return empty();
        }
        return new ImmutableSubList(this, fromIndex, length);
    }

    @Override
    @Deprecated
    public final void add(int i, E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(int i, Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(java.lang.Object obj) {
        return indexOf(obj) >= 0;
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        List list = (List) obj;
        int size = size();
        if (size != list.size()) {
            return false;
        }
        // Sizes already match here. A random-access list is compared by index; any other list is
        // compared by walking both iterators in step until a mismatch.
        if (obj instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!ObjectEquality.areEqual(get(i), list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        Iterator iterator = iterator();
        Iterator otherIterator = list.iterator();
        do {
            if (!iterator.hasNext()) {
                return !otherIterator.hasNext();
            }
        } while (otherIterator.hasNext() && ObjectEquality.areEqual(iterator.next(), otherIterator.next()));
        return false;
    }

    @Override
    public final int hashCode() {
        int size = size();
        int hash = 1;
        for (int i = 0; i < size; i++) {
            // Uses the same formula as List.hashCode, so equal lists hash alike. Elements must be
            // non-null, since hashCode is called on each one.
            hash = (hash * 31) + get(i).hashCode();
        }
        return hash;
    }

    @Override
    public final int indexOf(java.lang.Object obj) {
        // null is never found, so contains(null) is false; lastIndexOf treats null the same way.
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator<E> iterator() {
        return listIteratorAt(0);
    }

    @Override
    public final int lastIndexOf(java.lang.Object obj) {
        if (obj == null) {
            return -1;
        }
        for (int size = size() - 1; size >= 0; size--) {
            if (obj.equals(get(size))) {
                return size;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator<E> listIterator() {
        return listIteratorAt(0);
    }

    public final UnmodifiableListIterator2<E> listIteratorAt(int i) {
        // The bounds check runs before the empty shortcut, so an invalid index is rejected even on
        // an empty list.
        Checks.checkPosition(i, size(), "index");
        if (isEmpty()) {
            return (UnmodifiableListIterator2<E>) EMPTY_ITERATOR;
        }
        return new IndexedListIterator(this, i);
    }

    @Override
    public final UnmodifiableIterator2<E> unmodifiableIterator() {
        return (UnmodifiableIterator2<E>) listIteratorAt(0);
    }

    @Override
    @Deprecated
    public final E remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final E set(int i, E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return subListOf(fromIndex, toIndex);
    }

    @Override
    int copyInto(java.lang.Object[] array, int offset) {
        int size = size();
        for (int i = 0; i < size; i++) {
            array[offset + i] = get(i);
        }
        return size;
    }

    @Override
    public final ListIterator<E> listIterator(int i) {
        return listIteratorAt(i);
    }
}
