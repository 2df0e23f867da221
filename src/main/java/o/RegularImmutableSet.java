/*
 * Immutable hash set that keeps its elements twice: in insertion order in elements, for iteration,
 * list views and copying, and spread over an open-addressed table for lookups. contains mixes the
 * element's hash code and probes table linearly. hashCode returns a hash fixed at construction
 * instead of recomputing it. Every field is set once by the constructor, and EMPTY shares one
 * zero-length array for both elements and table.
 */
package o;

import java.util.Iterator;

final class RegularImmutableSet extends ImmutableCollection {
    private static final Object[] EMPTY_ELEMENTS = new Object[0];
    /**
     * With a zero-length table, contains returns false before probing, so mask 0 is never used to
     * index the empty array.
     */
    static final RegularImmutableSet EMPTY = new RegularImmutableSet(EMPTY_ELEMENTS, 0, EMPTY_ELEMENTS, 0, 0);
    final transient Object[] elements;
    private final transient int hash;
    /**
     * Probing stops only at a match or a null slot, so the table must keep at least one null slot
     * or a missing element would loop forever.
     */
    final transient Object[] table;
    /**
     * ANDing the probe index with mask keeps it inside table and wraps it around the end: with
     * mask 7, index 7 advances to 8 and 8 & 7 gives 0.
     */
    private final transient int mask;
    private final transient int size;

    RegularImmutableSet(Object[] elements, int hash, Object[] table, int mask, int size) {
        this.elements = elements;
        this.hash = hash;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public final UnmodifiableIterator unmodifiableIterator() {
        return asList().iteratorAt(0);
    }

    @Override
    final ImmutableList createList() {
        // Only the first size entries of elements are exposed, so elements may be longer than the
        // set.
        return ImmutableList.fromArray(this.elements, this.size);
    }

    @Override
    public final boolean contains(Object obj) {
        Object[] table = this.table;
        if (obj == null || table.length == 0) {
            return false;
        }
        // Linear probing until a match or an empty slot is found
        int index = HashMixer.mix(obj.hashCode());
        while (true) {
            // The mask is applied at the top of each pass, which wraps both the mixed hash and
            // each incremented index.
            index &= this.mask;
            Object candidate = table[index];
            if (candidate == null) {
                return false;
            }
            if (candidate.equals(obj)) {
                return true;
            }
            index++;
        }
    }

    @Override
    public final Iterator iterator() {
        return asList().iteratorAt(0);
    }

    @Override
    final int read(Object[] target, int i) {
        System.arraycopy(this.elements, 0, target, 0, this.size);
        return this.size + 0;
    }

    @Override
    final int arrayStart() {
        return 0;
    }

    @Override
    final boolean isHashCodeCached() {
        return true;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    final Object[] read() {
        return this.elements;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    final int write() {
        return this.size;
    }
}
