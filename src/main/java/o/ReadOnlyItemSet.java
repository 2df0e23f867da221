/*
 * Wraps a Set of TitledItem objects as a Collection whose queries delegate to that set and whose
 * overridden mutators throw UnsupportedOperationException. The set is kept by reference, so later
 * changes made through the original Set show up here. Equality and hash code follow the wrapped
 * set, and toString is built by ItemListFormatter.
 */
package o;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import kotlin.jvm.internal.CollectionToArray;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public class ReadOnlyItemSet implements Collection, KMappedMarker {
    /**
     * The constructor stores this set as passed, without copying it.
     */
    private Set<TitledItem> items;

    public ReadOnlyItemSet(final Set<TitledItem> items) {
        Intrinsics.checkNotNullParameter(items, "");
        this.items = items;
    }

    @Override
    public final boolean contains(final Object obj) {
        // A null or non-TitledItem argument returns false here, before containsItem's null check
        // could throw.
        if (!(obj instanceof TitledItem)) {
            return false;
        }
        return containsItem((TitledItem) obj);

    }

    public final Set<TitledItem> getItems() {
        return this.items;
    }

    @Override
    public final int size() {
        // Delegates to count, which is the wrapped set's size.
        return count();
    }

    @Override
    public String toString() {
        return ItemListFormatter.format(this);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReadOnlyItemSet)) {
            return false;
        }
        // Two wrappers are equal when their wrapped sets hold equal elements, whatever Set class
        // each one uses.
        if (!Intrinsics.areEqual(this.items, ((ReadOnlyItemSet) other).items)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the set's hash so that equal wrappers always hash alike, as equals requires.
        return this.items.hashCode();
    }

    public int count() {
        return this.items.size();
    }

    @Override
    public boolean add(final Object obj) {
        // The mutators in this class throw whatever the argument is, including when it would not
        // change the set.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean containsAll(final Collection collection) {
        // A null collection throws here, while a non-null one is checked element by element by the
        // wrapped set.
        Intrinsics.checkNotNullParameter(collection, "");
        return this.items.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public Iterator<TitledItem> iterator() {
        return this.items.iterator();
    }

    public boolean containsItem(final TitledItem obj) {
        // Unlike contains, a null argument is rejected here instead of yielding false.
        Intrinsics.checkNotNullParameter(obj, "");
        return this.items.contains(obj);

    }

    @Override
    public boolean remove(final Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean removeAll(final Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean removeIf(final Predicate predicate) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean retainAll(final Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public Object[] toArray() {
        // Kotlin's CollectionToArray builds the array from this collection's size and iterator.
        return CollectionToArray.toArray(this);
    }

    @Override
    public Object[] toArray(final Object[] arr) {
        Intrinsics.checkNotNullParameter(arr, "");
        return CollectionToArray.toArray(this, arr);
    }
}
