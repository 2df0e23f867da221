/*
 * Immutable list whose elements are the first size slots of an array. It exposes that array with
 * start offset 0 and end offset size, so toArray can copy directly and sublists can share the
 * storage.
 */
package o;

final class RegularImmutableList extends ImmutableList3 {
    /**
     * Shared empty instance backed by a zero-length array.
     */
    static final ImmutableList3 EMPTY = new RegularImmutableList(new java.lang.Object[0], 0);
    final transient java.lang.Object[] array;
    /**
     * size can be less than array.length; get and the copy methods never read slots past size.
     */
    private final transient int size;

    @Override
    final boolean isPartialView() {
        return false;
    }

    RegularImmutableList(java.lang.Object[] objArr, int i) {
        this.array = objArr;
        this.size = i;
    }

    @Override
    final int copyIntoArray(java.lang.Object[] objArr, int i) {
        // Copies the first size elements to the start of the destination and returns how many were
        // written.
        System.arraycopy(this.array, 0, objArr, 0, this.size);
        return this.size;
    }

    @Override
    public final java.lang.Object get(int i) {
        Preconditions5.checkElementIndex(i, this.size, "index");
        java.lang.Object obj = this.array[i];
        // Throws NullPointerException if the checked slot holds null.
        obj.getClass();
        return obj;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override // o.ImmutableCollection3
    final java.lang.Object[] internalArray() {
        return this.array;
    }

    @Override // o.ImmutableCollection3
    final int startOffset() {
        return 0;
    }

    @Override // o.ImmutableCollection3
    final int endOffset() {
        return this.size;
    }
}
