/*
 * Script runtime that links a global scope to a function table, gives it a require function backed
 * by a platform registry, and runs rule statements in order. For each statement, execute converts
 * it, checks the global scope and, when the result is a continue signal or a function, resolves it
 * through the function table. It returns the last result.
 */
package o;

public final class Interpreter {
    final FunctionTable functionTable = new FunctionTable();
    final Scope globalScope = new Scope(null, functionTable);
    /**
     * Field initializers run in textual order, so globalScope already exists when this child scope
     * is created from it.
     */
    final Scope localScope = globalScope.createChild();
    final PlatformRegistry platformMap = new PlatformRegistry();

    public Interpreter() {
        globalScope.define("require", new RequireFunction(platformMap));
        platformMap.register("internal.platform", InternalPlatform::new);
        globalScope.define("runtime.counter", new NumberValue(0.0d));
    }

    public final ScriptValue execute(Scope scope, RuleMessage... statements) {
        // With no statements, execute returns UNDEFINED.
        ScriptValue result = ScriptValue.UNDEFINED;
        for (RuleMessage statement : statements) {
            result = EntityConverter.convert(statement);
            ArgumentChecks.verify(globalScope);
            if (result instanceof ContinueSignal || result instanceof ScriptFunction) {
                result = functionTable.resolve(scope, result);
            }
        }
        return result;
    }
}
