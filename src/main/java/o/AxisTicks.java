/*
 * Computes evenly spaced tick values for a chart axis between two bounds. ticks gets a start, end
 * and step from computeRange, whose step from niceStep is the raw span per label rounded up to 1,
 * 2, 5 or 10 times a power of ten. It then emits start plus i steps, cleaning each value through a
 * shared formatter capped at five fraction digits.
 */
package o;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Utility class to create levels on x and y axis
 */

public class AxisTicks {
    private static final NumberFormat formatter = NumberFormat.getNumberInstance();

    public static final FloatArrayList ticks(float low, float high, int axisLength, boolean primary) {
        formatter.setMaximumFractionDigits(5);
        FloatArrayList ticks = new FloatArrayList();

        float[] range = computeRange(low, high, axisLength, primary);
        // The division truncates, and the loop below runs one extra time so both ends are
        // included. For example, range (0, 90, 10) gives 9, so there are 10 ticks. With equal
        // bounds the step is 0, 0/0 is NaN, and NaN casts to 0, leaving one tick.
        int numTicks = (int) ((range[1] - range[0]) / range[2]);

        for (int i = 0; i < numTicks + 1; i++) {
            float tick = range[0] + i * range[2];
            try {
                // Formatting and parsing back strips float noise past five decimals. If parsing
                // fails, the raw value is kept.
                tick = formatter.parse(formatter.format(tick)).floatValue();
            } catch (ParseException e) {
                // ignore
            }
            ticks.add(tick);
        }

        return ticks;
    }

    private static final float[] computeRange(float a, float b, int labelSpace, boolean primary) {
        // Near-equal bounds get a zero step.
        if (Math.abs(a - b) < 1e-7f) return new float[]{a, a, 0};

        boolean negative = false;
        if (a > b) {
            negative = true;
            float t = a;
            a = b;
            b = t;
        }

        // For example, a=0, b=97 and labelSpace=10 give a span of 9.7, so exp=0 and x=9.7 rounds
        // up to a step of 10. The bounds then become 0 and 90.
        float step = niceStep(Math.abs(a - b) / labelSpace);
        // Bounds of a secondary axis are rounded to half a step; the step itself stays whole.
        float rounding = step;
        if (!primary) {
            rounding = step / 2.0f;
        }

        float minR = (float) (Math.ceil(a / rounding) * rounding);
        float maxR = (float) (Math.floor(b / rounding) * rounding);

        // Reversed input yields a descending range with a negative step.
        return negative ? new float[]{maxR, minR, -step} : new float[]{minR, maxR, step};
    }

    private static final float niceStep(float span) {
        int exp = (int) Math.floor(Math.log10(span));
        float x = (float) (span * Math.pow(10.0, -exp));
        if (x > 5.0) x = 10;
        else if (x > 2.0) x = 5;
        else if (x > 1.0) x = 2;
        return (float) (x * Math.pow(10.0, exp));
    }
}
