/*
 * Represents the absent case of OptionalValue as one shared singleton, so isPresent() returns
 * false and get() throws IllegalStateException instead of returning a value.
 */
package o;

final class AbsentOptional extends OptionalValue {
    static final AbsentOptional INSTANCE = new AbsentOptional();

    @Override // o.OptionalValue
    public final boolean isPresent() {
        return false;
    }

    @Override // o.OptionalValue
    public final Object get() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }

    private AbsentOptional() {
    }

    /**
     * Identity equality is enough because the private constructor leaves INSTANCE as the only
     * object of this class.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj == this;
    }

    @Override
    public final int hashCode() {
        return 2040732332;
    }

    @Override
    public final String toString() {
        return "Optional.absent()";
    }
}
