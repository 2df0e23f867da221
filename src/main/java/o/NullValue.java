/*
 * Represents script null. Equality depends only on type, copy returns the shared ScriptValue.NULL,
 * and the value converts to "null", false and 0.0.
 */
package o;

import java.util.Iterator;
import java.util.List;

public final class NullValue implements ScriptValue
{
    @Override
    public final ScriptValue copy() {
        return ScriptValue.NULL;
    }
    
    @Override
    public final boolean equals(final Object obj) {
        return obj == this || obj instanceof NullValue;
    }
    
    @Override
    public final int hashCode() {
        return 1;
    }
    
    @Override
    public final String asString() {
        return "null";
    }
    
    @Override
    public final Boolean asBoolean() {
        return false;
    }
    
    @Override
    public final Double asNumber() {
        return 0.0;
    }
    
    @Override
    public final Iterator iterator() {
        // Null cannot be iterated, and callers get null rather than an empty iterator.
        return null;
    }
    
    @Override
    public final ScriptValue callMethod(final String methodName, final Scope scope, final List arguments) {
        // Every method call on null throws, including toString.
        throw new IllegalStateException(String.format("null has no function %s", new Object[] { methodName }));
    }
}
