/*
 * Script require function that resolves an API by name. It returns a cached function when one
 * exists, otherwise calls the registry's factory for that name. It caches the result only when it
 * is a ScriptFunction.
 */
package o;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class RequireFunction extends ScriptFunction {
    final Map<String, ScriptValue> cache;
    private final ApiRegistry container;

    public RequireFunction(ApiRegistry container2) {
        super("require");
        this.cache = new HashMap<>();
        this.container = container2;
    }

    @Override // o.ScriptFunction
    public final ScriptValue execute(Scope execution, List<ScriptValue> parameters) {
        // Exactly one argument, the API name, is accepted.
        ScriptUtils.checkArgumentCount("require", 1, parameters);
        String name = execution.evaluate(parameters.get(0)).asString();
        // The cache is checked first, so a function built once is reused and its factory is not
        // called again.
        if (this.cache.containsKey(name)) {
            return this.cache.get(name);
        }
        ApiRegistry registry = this.container;
        ScriptValue result;
        // Unknown names yield UNDEFINED instead of failing.
        if (registry.factories.containsKey(name)) {
            Callable callable = (Callable) registry.factories.get(name);
            try {
                result = (ScriptValue) callable.call();
            } catch (Exception e) {
                // Any factory exception is rethrown as IllegalStateException naming the API.
                throw new IllegalStateException("Failed to create API implementation: ".concat(String.valueOf(name)));
            }
        } else {
            result = ScriptValue.UNDEFINED;
        }
        // Non-function results are not cached, so their factory runs again on every require of
        // that name.
        if (result instanceof ScriptFunction) {
            this.cache.put(name, (ScriptFunction) result);
        }
        return result;
    }
}
