package o;

/**
 * A key of a map or set: its implementations decide equality and hash code by their own value.
 */
public interface EqualityKey {

    @Override
    boolean equals(Object other);

    @Override
    int hashCode();
}
