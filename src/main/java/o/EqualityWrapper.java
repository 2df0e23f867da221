/*
 * Implements EqualityKey; both overrides throw NullPointerException when called.
 */
package o;

public final class EqualityWrapper implements EqualityKey
{
    @Override
    public final boolean equals(Object other) {
        throw null;
    }
    
    @Override
    public final int hashCode() {
        throw null;
    }
}
