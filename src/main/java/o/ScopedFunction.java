/*
 * Given a value, creates a child of the stored scope and assigns the stored name through the
 * child's write method, rather than declare, then returns the child.
 */
package o;

final class ScopedFunction implements FunctionFactory
{
    private final Scope scope;
    private final String functionName;
    
    public ScopedFunction(final Scope scope, final String functionName) {
        this.scope = scope;
        this.functionName = functionName;
    }
    
    @Override
    public final Scope write(final ScriptValue scriptValue) {
        final Scope childScope = this.scope.createChild();
        childScope.write(this.functionName, scriptValue);
        return childScope;
    }
}
