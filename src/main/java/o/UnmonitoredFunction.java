/*
 * Script object reached as the logger's unmonitored property; calling it returns itself, and the
 * log property set on it by InternalLogger does the logging.
 */
package o;

import java.util.List;

final class UnmonitoredFunction extends ScriptFunction {
    UnmonitoredFunction(InternalLogger logger, String name) {
        super("unmonitored");
    }

    @Override // o.ScriptFunction
    public final ScriptValue execute(Scope scope, List<ScriptValue> list) {
        return this;
    }
}
