/*
 * Given a value, creates a child of the stored scope and binds the stored name to that value in
 * the child through declare, then returns the child.
 */
package o;

final class PrefixedFunction implements FunctionFactory
{
    private final Scope scope;
    private final String functionName;
    
    public PrefixedFunction(final Scope scope, final String functionName) {
        this.scope = scope;
        this.functionName = functionName;
    }
    
    @Override
    public final Scope write(final ScriptValue scriptValue) {
        final Scope childScope = this.scope.createChild();
        childScope.declare(this.functionName, scriptValue);
        return childScope;
    }
}
