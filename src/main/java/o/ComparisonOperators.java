/*
 * Implements the script comparison operators: equality, identity, and ordering. evaluate checks
 * for two arguments, evaluates both through the Scope, and picks a helper by the operator's
 * ordinal. The helpers first turn PropertyHolder operands into strings. Ordering then compares
 * strings by text and everything else as non-NaN numbers. Loose equality coerces mixed types step
 * by step through recursion. Identity checks go to ArgumentChecks.strictEquals, and every outcome
 * is returned as the shared ScriptValue.TRUE or FALSE.
 */
package o;

import java.util.List;

public final class ComparisonOperators extends FunctionBase {
    public ComparisonOperators() {
        super.supportedOperators.add(Operator.EQUALS);
        super.supportedOperators.add(Operator.GREATER_THAN);
        super.supportedOperators.add(Operator.GREATER_THAN_EQUALS);
        super.supportedOperators.add(Operator.IDENTITY_EQUALS);
        super.supportedOperators.add(Operator.IDENTITY_NOT_EQUALS);
        super.supportedOperators.add(Operator.LESS_THAN);
        super.supportedOperators.add(Operator.LESS_THAN_EQUALS);
        super.supportedOperators.add(Operator.NOT_EQUALS);
    }

    /**
     * Gives a <= b as "not b < a", but only when both operands are strings or both convert to
     * non-NaN numbers. The guard stops NaN from passing. For example, 2 <= 2 is true because 2 < 2
     * is false, while NaN <= 1 is false even though 1 < NaN is also false.
     */
    private static boolean lessThanOrEqual(final ScriptValue first, final ScriptValue second) {
        ScriptValue left = first;
        if (first instanceof PropertyHolder) {
            left = new StringValue(first.asString());
        }
        ScriptValue right = second;
        if (second instanceof PropertyHolder) {
            right = new StringValue(second.asString());
        }
        return ((left instanceof StringValue && right instanceof StringValue) || (!Double.isNaN(left.asNumber().doubleValue()) && !Double.isNaN(right.asNumber().doubleValue()))) && !lessThan(right, left);
    }

    private static boolean lessThan(final ScriptValue first, final ScriptValue second) {
        ScriptValue left = first;
        if (first instanceof PropertyHolder) {
            left = new StringValue(first.asString());
        }
        ScriptValue right = second;
        if (second instanceof PropertyHolder) {
            right = new StringValue(second.asString());
        }
        // When both operands are strings, String.compareTo orders them by UTF-16 code units. So
        // "10" < "9" is true because '1' sorts before '9'.
        if (left instanceof StringValue && right instanceof StringValue) {
            return left.asString().compareTo(right.asString()) < 0;
        }
        // A mixed pair such as a string and a number falls through to here, so both sides are
        // compared as numbers. For example, "3" < 4 becomes 3.0 < 4.0.
        final double leftNumber = left.asNumber();
        final double rightNumber = right.asNumber();
        if (!Double.isNaN(leftNumber) && !Double.isNaN(rightNumber)) {
            // zeros of either sign are never less than each other
            if (leftNumber == 0.0d && rightNumber == 0.0d || leftNumber == 0.0d && rightNumber == 0.0d) {
                return false;
            }
            // Double.compare orders -0.0 before 0.0, which is why the zero case is handled before
            // this call. Any NaN operand has already skipped this block, so it ends in false.
            if (Double.compare(leftNumber, rightNumber) < 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean looseEquals(final ScriptValue first, final ScriptValue second) {
        // When both operands have the same class, no coercion is needed. Undefined or null
        // operands are equal to their own kind. Numbers are equal only when neither is NaN, so NaN
        // never equals NaN. Strings and booleans compare by value, and any other value compares by
        // reference.
        if (first.getClass().equals(second.getClass())) {
            if (!(first instanceof UndefinedValue) && !(first instanceof NullValue)) {
                if (first instanceof NumberValue) {
                    return !Double.isNaN(first.asNumber().doubleValue()) && !Double.isNaN(second.asNumber().doubleValue()) && first.asNumber().doubleValue() == second.asNumber().doubleValue();
                }
                if (first instanceof StringValue) {
                    return first.asString().equals(second.asString());
                }
                if (first instanceof BooleanValue) {
                    return first.asBoolean().equals(second.asBoolean());
                }
                return first == second;
            }
            return true;
        } else {
            // Null and undefined are loosely equal to each other, in either order.
            if ((first instanceof UndefinedValue) || (first instanceof NullValue)) {
                if (second instanceof UndefinedValue) {
                    return true;
                }
                if (second instanceof NullValue) {
                    return true;
                }
            }
            // A number compared with a string converts the string to a number and recurses. For
            // example, 1 == "1" becomes 1 == 1, which is true.
            if (first instanceof NumberValue && second instanceof StringValue) {
                return looseEquals(first, new NumberValue(second.asNumber()));
            }
            if (first instanceof StringValue && second instanceof NumberValue) {
                return looseEquals(new NumberValue(first.asNumber()), second);
            }
            // A boolean on either side is converted to a number before recursing. For example,
            // true == "1" becomes 1 == "1" and then 1 == 1.
            if (first instanceof BooleanValue) {
                return looseEquals(new NumberValue(first.asNumber()), second);
            }
            if (second instanceof BooleanValue) {
                return looseEquals(first, new NumberValue(second.asNumber()));
            }
            // A PropertyHolder compared with a string or a number is turned into its string form,
            // and the comparison is tried again.
            if ((first instanceof StringValue || first instanceof NumberValue) && (second instanceof PropertyHolder)) {
                final StringValue stringValue = new StringValue(second.asString());
                try {
                    boolean equal = looseEquals(first, stringValue);
                    return equal;
                } finally {
                }
            }
            if (first instanceof PropertyHolder && (second instanceof StringValue || second instanceof NumberValue)) {
                return looseEquals(new StringValue(first.asString()), second);
            }
        }
        // Every other mixed pair, for example a PropertyHolder compared with a null, is unequal.
        return false;
    }

    @Override
    public final ScriptValue evaluate(final String s, final Scope scope, final List list) {
        ArgumentChecks.checkArgumentCount(ArgumentChecks.operatorFor(s).name(), 2, list);
        // Both operands are evaluated before any comparison, so their evaluation happens even when
        // one side alone would settle the result.
        final ScriptValue left = scope.evaluate((ScriptValue) list.get(0));
        final ScriptValue right = scope.evaluate((ScriptValue) list.get(1));
        boolean result = false;
        switch (ArgumentChecks.operatorFor(s).ordinal()) {
            default: {
                return super.unsupported(s);
            }
            case 48: {
                result = !looseEquals(left, right);
                break;
            }
            case 43: {
                result = lessThanOrEqual(left, right);
                break;
            }
            case 42: {
                result = lessThan(left, right);
                break;
            }
            case 40: {
                result = !ArgumentChecks.strictEquals(left, right);
                break;
            }
            case 39: {
                result = ArgumentChecks.strictEquals(left, right);
                break;
            }
            // This case and the next pass the operands in reverse order. They compute a >= b as b
            // <= a and a > b as b < a, reusing the less-than helpers.
            case 38: {
                result = lessThanOrEqual(right, left);
                break;
            }
            case 37: {
                result = lessThan(right, left);
                break;
            }
            case 23: {
                result = looseEquals(left, right);
                break;
            }
        }
        ScriptValue scriptValue;
        if (result) {
            scriptValue = ScriptValue.TRUE;
        }
        else {
            scriptValue = ScriptValue.FALSE;
        }
        return scriptValue;
    }
}
