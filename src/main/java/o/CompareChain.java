package o;

/**
 * Compares pairs of values in turn, as {@link KeyValueEntry#compareWith} chains them: the first
 * pair that differs decides the result, later pairs are not compared. A null value sorts before
 * any other, two nulls are equal; other values are compared as {@link Comparable}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class CompareChain {

    // Result so far: 0 while all pairs compared are equal.
    private int result;

    /**
     * Compare {@code left} with {@code right}, unless an earlier pair already differed.
     *
     * @return this chain, for the next pair
     */
    public CompareChain compare(final Object left, final Object right) {
        if (result != 0 || left == right) {
            return this;
        }
        if (left == null) {
            result = -1;
        } else if (right == null) {
            result = 1;
        } else {
            // Throws ClassCastException for values that are not Comparable.
            result = ((Comparable) left).compareTo(right);
        }
        return this;
    }

    /** Negative, zero or positive as the first differing pair's left value is smaller, equal or larger. */
    public int result() {
        return result;
    }
}
