/*
 * Script function named getVersion that returns the number 0.0 on every call and ignores its
 * arguments.
 */
package o;

import java.util.List;

final class VersionFunction extends ScriptFunction {
    VersionFunction(VersionApi owner, String name) {
        super("getVersion");
    }

    @Override // o.ScriptFunction
    public final ScriptValue execute(Scope scope, List<ScriptValue> list) {
        return new NumberValue(Double.valueOf(0.0d));
    }
}
