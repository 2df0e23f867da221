/*
 * Represents script undefined. Equality depends only on type, copy returns the shared
 * ScriptValue.UNDEFINED, and the value converts to "undefined", false and NaN.
 */
package o;

import java.util.Iterator;
import java.util.List;

public final class UndefinedValue implements ScriptValue
{
    @Override
    public final ScriptValue copy() {
        return ScriptValue.UNDEFINED;
    }
    
    @Override
    public final boolean equals(final Object obj) {
        return obj == this || obj instanceof UndefinedValue;
    }
    
    @Override
    public final int hashCode() {
        // The hash comes from the class, so every instance shares it, which matches the type-based
        // equals.
        return UndefinedValue.class.hashCode();
    }
    
    @Override
    public final String asString() {
        return "undefined";
    }
    
    @Override
    public final Boolean asBoolean() {
        return false;
    }
    
    @Override
    public final Double asNumber() {
        // Undefined converts to NaN, whereas NullValue converts to 0.0.
        return Double.NaN;
    }
    
    @Override
    public final Iterator iterator() {
        return null;
    }
    
    @Override
    public final ScriptValue callMethod(final String methodName, final Scope scope, final List arguments) {
        // Every method call on undefined throws, including toString.
        throw new IllegalStateException(String.format("Undefined has no function %s", new Object[] { methodName }));
    }
}
