/*
 * Read-only window of size elements starting at offset in another ImmutableList3, which reads
 * through to the delegate instead of copying. Sub-ranges are translated into delegate indices, and
 * the backing array is shared with shifted offsets so that toArray copies only the window.
 */
package o;

import java.util.List;

final class SubList extends ImmutableList3 {
    final ImmutableList3 delegate;
    final transient int offset;
    final transient int size;

    @Override
    final boolean isPartialView() {
        return true;
    }

    SubList(ImmutableList3 immutableList3, int i, int i2) {
        this.delegate = immutableList3;
        this.offset = i;
        this.size = i2;
    }

    @Override
    public final java.lang.Object get(int i) {
        Preconditions5.checkElementIndex(i, this.size, "index");
        // The index is checked against the window and then shifted, so with offset 2, get(1) reads
        // delegate index 3.
        return this.delegate.get(i + this.offset);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final ImmutableList3 subImmutableList(int i, int i2) {
        // Validates the range against this window's size, not against the delegate's size.
        Preconditions5.checkPositionIndexes(i, i2, this.size);
        ImmutableList3 immutableList3 = this.delegate;
        int i3 = this.offset;
        // Shifts both bounds by offset, so with offset 2, subImmutableList(1, 3) becomes delegate
        // range 3 to 5.
        return immutableList3.subImmutableList(i + i3, i2 + i3);
    }

    @Override // java.util.List
    public final List subList(int i, int i2) {
        return subImmutableList(i, i2);
    }

    @Override // o.ImmutableCollection3
    final java.lang.Object[] internalArray() {
        return this.delegate.internalArray();
    }

    @Override // o.ImmutableCollection3
    final int startOffset() {
        // With a delegate start of 0 and offset 2, the window begins at index 2 of the shared
        // array.
        return this.delegate.startOffset() + this.offset;
    }

    @Override // o.ImmutableCollection3
    final int endOffset() {
        // The end is the start plus size, so with delegate start 0, offset 2 and size 3, it is 5.
        return this.delegate.startOffset() + this.offset + this.size;
    }
}
