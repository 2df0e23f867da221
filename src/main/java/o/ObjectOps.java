/*
 * Helpers shared by script objects. keys wraps a map's key set so the keys come out as
 * StringValues. callObjectMethod resolves a method name against an object's own properties before
 * the built-in hasOwnProperty.
 */
package o;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers for script objects.
 */
public final class ObjectOps {
    public static Iterator keys(final Map map) {
        return new KeyIterator(map.keySet().iterator());
    }

    public static ScriptValue callObjectMethod(final PropertyHolder props, final ScriptValue methodName, final Scope scope, final List arguments) {
        // An own property takes precedence, and it must be an AbstractObjectValue to be callable.
        // Any other kind of value throws "is not a function".
        if (props.has(methodName.asString())) {
            final ScriptValue prop = props.get(methodName.asString());
            if (prop instanceof AbstractObjectValue) {
                return ((AbstractObjectValue)prop).call(scope, arguments);
            }
            throw new IllegalArgumentException(String.format("%s is not a function", new Object[] { methodName.asString() }));
        } else if ("hasOwnProperty".equals(methodName.asString())) {
            ArgumentChecks.check("hasOwnProperty", 1, arguments);
            final ScriptValue key = scope.evaluate((ScriptValue) arguments.get(0));
            if (props.has(key.asString())) {
                return ScriptValue.TRUE;
            }
            else {
                return ScriptValue.FALSE;
            }
        } else {
            throw new IllegalArgumentException(String.format("Object has no function %s", new Object[] { methodName.asString() }));
        }
    }
}
