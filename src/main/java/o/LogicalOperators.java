/*
 * Implements the script's AND, NOT and OR operators on top of FunctionBase. Each case checks its
 * argument count, evaluates operands lazily through the Scope, and returns either an operand or a
 * new BooleanValue.
 */
package o;

import java.util.List;

public final class LogicalOperators extends FunctionBase {
    protected LogicalOperators() {
        super.supportedOperators.add(Operator.AND);
        super.supportedOperators.add(Operator.NOT);
        super.supportedOperators.add(Operator.OR);
    }

    @Override
    public final ScriptValue evaluate(final String s, final Scope scope, final List list) {
        Operator defaultOperator = Operator.ADD;
        switch (ArgumentChecks.operatorFor(s).ordinal()) {
            default: {
                return super.unsupported(s);
            }
            // OR returns the first operand itself when it is truthy, without evaluating the
            // second. Otherwise it returns the evaluated second operand, so the result is not
            // always a boolean.
            case 50: {
                ArgumentChecks.checkArgumentCount(Operator.OR.name(), 2, list);
                final ScriptValue first = scope.evaluate((ScriptValue) list.get(0));
                if (first.asBoolean()) {
                    return first;
                }
                return scope.evaluate((ScriptValue) list.get(1));
            }
            // NOT always produces a fresh BooleanValue holding the negated truthiness of its
            // single operand.
            case 47: {
                ArgumentChecks.checkArgumentCount(Operator.NOT.name(), 1, list);
                return new BooleanValue(!scope.evaluate((ScriptValue) list.get(0)).asBoolean());
            }
            // AND returns the first operand unchanged when it is falsy. The second operand is
            // evaluated only when the first is truthy.
            case 1: {
                ArgumentChecks.checkArgumentCount(Operator.AND.name(), 2, list);
                final ScriptValue first = scope.evaluate((ScriptValue) list.get(0));
                if (!first.asBoolean()) {
                    return first;
                }
                return scope.evaluate((ScriptValue) list.get(1));
            }
        }
    }
}
