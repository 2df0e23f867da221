/*
 * Implements the shared empty ImmutableList2 that ImmutableList2.empty() returns. size,
 * arrayOffset and arrayEnd are all fixed at zero, so copyInto copies no elements and reports zero
 * written.
 */
package o;

final class EmptyImmutableList extends ImmutableList2<java.lang.Object> {
    /**
     * This single instance backs both ImmutableList2.empty() and ImmutableList2's shared empty
     * iterator. The constructor ignores the length argument.
     */
    static final ImmutableList2<java.lang.Object> INSTANCE = new EmptyImmutableList(new java.lang.Object[0], 0);
    final transient java.lang.Object[] elements;

    EmptyImmutableList(java.lang.Object[] array, int length) {
        this.elements = array;
    }

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final java.lang.Object get(int i) {
        Checks.checkIndex(i, 0, "index");
        java.lang.Object obj = this.elements[i];
        // throws on a null element
        obj.getClass();
        return obj;
    }

    @Override
    final int copyInto(java.lang.Object[] array, int offset) {
        System.arraycopy(this.elements, 0, array, 0, 0);
        return 0;
    }

    @Override
    final java.lang.Object[] backingArray() {
        return this.elements;
    }

    @Override
    final int arrayOffset() {
        return 0;
    }

    @Override
    final int arrayEnd() {
        return 0;
    }
}
