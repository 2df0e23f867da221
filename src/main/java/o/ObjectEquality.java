/*
 * Compares two values with null handling: the same reference, including two nulls, is true; a null
 * left with a non-null right is false; otherwise left.equals(right) decides.
 */
package o;

public final class ObjectEquality extends BaseAuthTask {
    public static boolean areEqual(Object left, Object right) {
        boolean result = true;
        if (left == right) {
            return true;
        }
        if (left != null) {
            return left.equals(right);
        }
        result = false;
        return result;
    }
}
