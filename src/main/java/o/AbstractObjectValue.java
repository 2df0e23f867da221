/*
 * Script objects keep named properties in a hash map and route method calls through
 * ObjectOps.callObjectMethod, which can read those properties back through the PropertyHolder
 * methods. Subclasses supply call, which runs when an object is invoked as a function. Equality
 * and hashing depend only on the class name and ignore the properties. The object converts to its
 * class name as a string, to true as a boolean and to NaN as a number.
 */
package o;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractObjectValue implements ScriptValue, PropertyHolder
{
    protected final Map<String, ScriptValue> properties;
    protected final String className;
    
    public AbstractObjectValue(final String className) {
        this.properties = new HashMap<String, ScriptValue>();
        this.className = className;
    }
    
    @Override
    public final void put(final String name, final ScriptValue value) {
        // Putting null removes the key, so the map never stores null and a later get returns
        // UNDEFINED for that name.
        if (value == null) {
            this.properties.remove(name);
            return;
        }
        this.properties.put(name, value);
    }
    
    @Override
    public final ScriptValue get(final String name) {
        // The containsKey check keeps a missing name apart from a stored one, so a missing name
        // gives UNDEFINED instead of a Java null.
        if (this.properties.containsKey(name)) {
            return this.properties.get(name);
        }
        return ScriptValue.UNDEFINED;
    }
    
    @Override
    public final boolean has(final String name) {
        return this.properties.containsKey(name);
    }
    
    @Override
    public ScriptValue copy() {
        // The object is shared, not copied, so a put made through one holder is seen by every
        // other holder.
        return this;
    }
    
    @Override
    public final Iterator iterator() {
        return ObjectOps.keys(this.properties);
    }
    
    @Override
    public final ScriptValue callMethod(final String methodName, final Scope scope, final List arguments) {
        // The name toString is answered with the class name before any property lookup, so a
        // property named toString is never called on this path.
        if ("toString".equals(methodName)) {
            return new StringValue(this.className);
        }
        return ObjectOps.callObjectMethod(this, new StringValue(methodName), scope, arguments);
    }
    
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AbstractObjectValue)) {
            return false;
        }
        final AbstractObjectValue value2 = (AbstractObjectValue)obj;
        // Two objects with the same class name are equal even when their properties differ. A null
        // class name makes an object equal only to itself, and hashCode returns 0 for it.
        if (this.className != null) {
            return this.className.equals(value2.className);
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        if (this.className != null) {
            return this.className.hashCode();
        }
        return 0;
    }
    
    public final String getClassName() {
        return this.className;
    }
    
    @Override
    public final String asString() {
        return this.className;
    }
    
    public final Boolean asBoolean() {
        return true;
    }
    
    @Override
    public final Double asNumber() {
        return Double.NaN;
    }
    
    public abstract ScriptValue call(final Scope p0, final List p1);
}
