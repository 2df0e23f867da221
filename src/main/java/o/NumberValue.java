/*
 * Holds a Double and converts it to text in script style. Values with a decimal exponent from -6
 * to 20 print in plain form, and all others print in exponent form with e+ or e-. toString is the
 * only method it supports.
 */
package o;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Script value wrapper for java double values.
 */
public final class NumberValue implements ScriptValue {
    private final Double value;

    public NumberValue(final Double value) {
        if (value == null) {
            // A null Double becomes NaN, so the field is never null.
            this.value = Double.NaN;
        }
        else {
            this.value = value;
        }
    }

    @Override
    public final ScriptValue copy() {
        return new NumberValue(this.value);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NumberValue)) {
            return false;
        }
        final NumberValue value2 = ((NumberValue) obj);
        // Double.equals is used rather than ==. With it, NaN equals NaN and 0.0 is not equal to
        // -0.0, which keeps equals consistent with hashCode.
        return this.value.equals(value2.value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String asString() {
        if (Double.isNaN(this.value)) {
            return "NaN";
        }
        if (Double.isInfinite(this.value)) {
            if (this.value > 0.0) {
                return "Infinity";
            }
            return "-Infinity";
        } else {
            // Trailing zeros are stripped first, so 1.50 becomes 1.5 and 100.0 becomes 1E+2, and
            // precision then counts only the significant digits.
            final BigDecimal n = BigDecimal.valueOf(this.value).stripTrailingZeros();
            NumberFormat numberFormat = new DecimalFormat("0E0");
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            int n2;
            if (n.scale() > 0) {
                n2 = n.precision();
            } else {
                n2 = n.precision();
            }
            final int max = n2 - 1;
            // The minimum fraction digits are set to precision minus one, so every significant
            // digit stays in the mantissa. For example, 1234.5 has precision 5 and formats as
            // 1.2345E3.
            numberFormat.setMinimumFractionDigits(max);
            String s = numberFormat.format(n);
            final int index = s.indexOf("E");
            if (index > 0) {
                final int n3 = Integer.parseInt(s.substring(index + 1));
                // An exponent from -6 to 20 gives plain notation, so 1.2345E3 prints as 1234.5.
                // 1E21 prints as 1e+21, and 1.5E-7 prints as 1.5e-7.
                if ((n3 < 0 && n3 > -7) || (n3 >= 0 && n3 < 21)) {
                    s = n.toPlainString();
                }
                else {
                    s = s.replace("E-", "e-").replace("E", "e+");
                }
            }
            return s;
        }
    }

    @Override
    public final Boolean asBoolean() {
        // Both NaN and zero are false.
        return !Double.isNaN(this.value) && this.value != 0.0;
    }

    @Override
    public final Iterator iterator() {
        return null;
    }

    @Override
    public final String toString() {
        return this.asString();
    }

    @Override
    public final Double asNumber() {
        return this.value;
    }

    @Override
    public final ScriptValue callMethod(final String methodName, final Scope scope, final List arguments) {
        // Only toString is supported. Any other name throws, and the message quotes the number's
        // text.
        if (!"toString".equals(methodName)) {
            throw new IllegalArgumentException(String.format("%s.%s is not a function.", new Object[] { this.asString(), methodName }));
        }
        return new StringValue(this.asString());
    }

}
