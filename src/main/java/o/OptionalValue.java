package o;

/**
 * A value that may be absent: either holds one object or none.
 */
public abstract class OptionalValue {
    OptionalValue() {
    }

    /** The shared value that holds nothing. */
    public static OptionalValue absent() {
        return AbsentOptional.INSTANCE;
    }

    /** True if a value is held. */
    public abstract boolean isPresent();

    /** The held value; fails when none is held. */
    public abstract Object get();
}
