/*
 * Holds one primitive boolean and converts it to text, to a number, and to the result of toString,
 * the only method it supports. Copies are new instances, and equality compares only the stored
 * flag.
 */
package o;

import java.util.Iterator;
import java.util.List;

/**
 * The Script value wrapper for java boolean values.
 */
public final class BooleanValue implements ScriptValue {
    private final boolean value;

    /**
     * A null Boolean is stored as false, so the value is never null.
     */
    public BooleanValue(final Boolean value) {
        if (value == null) {
            this.value = false;
        } else {
            this.value = (value).booleanValue();
        }
    }

    @Override
    public final ScriptValue copy() {
        // The constructor takes a Boolean, so the primitive is boxed here and unboxed again in the
        // constructor.
        return new BooleanValue(this.value);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BooleanValue)) {
            return false;
        }
        final BooleanValue value2 = ((BooleanValue) obj);
        // Any two instances holding the same flag are equal, so a new BooleanValue(true) equals
        // ScriptValue.TRUE.
        return this.value == value2.value;
    }

    @Override
    public final int hashCode() {
        return Boolean.valueOf(this.value).hashCode();
    }

    @Override
    public final String asString() {
        return Boolean.toString(this.value);
    }

    @Override
    public final Boolean asBoolean() {
        return Boolean.valueOf(this.value);
    }

    @Override
    public final Iterator iterator() {
        // Booleans cannot be iterated, and callers get null rather than an empty iterator.
        return null;
    }

    @Override
    public final String toString() {
        return "" + this.value;
    }

    @Override
    public final ScriptValue callMethod(final String methodName, final Scope scope, final List arguments) {
        // Any name other than toString throws. For example, calling foo on true gives the message
        // "true.foo is not a function.".
        if (!"toString".equals(methodName)) {
            throw new IllegalArgumentException(String.format("%s.%s is not a function.", new Object[] { Boolean.toString(this.value), methodName }));
        }
        final String toString = Boolean.toString(this.value);
        return new StringValue(toString);
    }

    @Override
    public final Double asNumber() {
        // Converts true to 1.0 and false to 0.0.
        return Double.valueOf((true == this.value) ? 1.0 : 0.0);
    }
}
