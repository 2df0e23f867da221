/*
 * A script function made of parameter names, a list of body statements and the scope it was
 * defined in. Each call defines the parameters in a copy of that scope and evaluates the
 * statements in order. The call stops at the first control signal that is not a ContinueSignal.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public final class ScriptFunction extends AbstractObjectValue
{
    protected final List argNames;
    protected final List statements;
    protected Scope scope;
    
    public ScriptFunction(final String name, final List args, final List body, final Scope scope) {
        super(name);
        this.argNames = new ArrayList();
        this.scope = scope;
        // Parameter names are taken from each argument value with asString.
        if (!args.isEmpty()) {
            for (final ScriptValue arg : (List<ScriptValue>) args) {
                this.argNames.add(arg.asString());
            }
        }
        // The body is copied into a new list, so later changes to the caller's list do not affect
        // this function.
        this.statements = new ArrayList(body);
    }
    
    /**
     * The private copy constructor copies both lists but shares the same defining scope. The
     * properties start empty, because the superclass creates a new map.
     */
    private ScriptFunction(final ScriptFunction scriptFunction) {
        super(scriptFunction.className);
        (this.argNames = new ArrayList(scriptFunction.argNames.size())).addAll(scriptFunction.argNames);
        (this.statements = new ArrayList(scriptFunction.statements.size())).addAll(scriptFunction.statements);
        this.scope = scriptFunction.scope;
    }
    
    @Override
    public final ScriptValue copy() {
        return new ScriptFunction(this);
    }
    
    @Override
    public final ScriptValue call(final Scope scope, final List args) {
        // Parameters are defined on a copy of the defining scope, not on the defining scope
        // itself.
        final Scope newScope = this.scope.copy();
        for (int i = 0; i < this.argNames.size(); ++i) {
            // Arguments are evaluated in the caller's scope. Extra arguments are ignored, and
            // missing ones are set to UNDEFINED, so f(a, b) called with one argument gets b =
            // UNDEFINED.
            if (i < args.size()) {
                newScope.define((String) this.argNames.get(i), scope.evaluate((ScriptValue) args.get(i)));
            } else {
                newScope.define((String) this.argNames.get(i), ScriptValue.UNDEFINED);
            }
        }
        for (final ScriptValue statement : (List<ScriptValue>) this.statements) {
            ScriptValue result = newScope.evaluate(statement);
            // A ContinueSignal at the top level of the body is skipped, and evaluation goes on
            // with the next statement.
            if (result instanceof ContinueSignal) {
                continue;
            }
            // The first other ControlSignal ends the call and returns its value. Without one the result
            // is UNDEFINED.
            if (result instanceof ControlSignal) {
                return ((ControlSignal)result).getValue();
            }
        }
        return ScriptValue.UNDEFINED;
    }
}
