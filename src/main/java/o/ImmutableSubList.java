/*
 * Read-only view of a window of another ImmutableList2, given by an offset and a size. Indices are
 * shifted by the offset and passed to the delegate, and the backing-array bounds are shifted the
 * same way so toArray can copy the window directly.
 */
package o;

import java.util.List;

final class ImmutableSubList extends ImmutableList2 {
    final ImmutableList2 delegate;
    final transient int offset;
    final transient int size;

    ImmutableSubList(ImmutableList2 delegate, int offset, int size) {
        this.delegate = delegate;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public final ImmutableList2 immutableSubList(int fromIndex, int toIndex) {
        // Bounds are checked against this view's size, then the indices are shifted and the
        // delegate builds the new view, so nested sublists never chain: with offset 2, subList(1,
        // 3) becomes delegate.immutableSubList(3, 5).
        Checks.checkPositionIndexes(fromIndex, toIndex, this.size);
        ImmutableList2 immutableList2 = this.delegate;
        int start = this.offset;
        return immutableList2.immutableSubList(fromIndex + start, toIndex + start);
    }

    @Override
    public final java.lang.Object get(int index) {
        Checks.checkElementIndex(index, this.size, "index");
        return this.delegate.get(index + this.offset);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        return immutableSubList(fromIndex, toIndex);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    final java.lang.Object[] internalArray() {
        return this.delegate.internalArray();
    }

    @Override
    final int internalArrayStart() {
        return this.delegate.internalArrayStart() + this.offset;
    }

    @Override
    final int internalArrayEnd() {
        // The end is the delegate's start plus offset plus size, so with a delegate start of 0,
        // offset 2 and size 3 the window covers indices 2..4 of the backing array.
        return this.delegate.internalArrayStart() + this.offset + this.size;
    }
}
