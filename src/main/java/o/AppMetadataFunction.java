/*
 * Script function that calls a supplied callable on every invocation and converts its result to a
 * script value, ignoring the script's arguments.
 */
package o;

import java.util.List;
import java.util.concurrent.Callable;

public final class AppMetadataFunction extends ScriptFunction {
    private final Callable supplier;

    public AppMetadataFunction(String name, Callable supplier2) {
        super("internal.appMetadata");
        this.supplier = supplier2;
    }

    @Override // o.ScriptFunction
    public final ScriptValue execute(Scope execution, List<ScriptValue> list) {
        try {
            return ScriptValues.fromObject(this.supplier.call());
        } catch (Exception e) {
            return ScriptValue.UNDEFINED;
        }
    }
}
