package o;

import android.view.animation.Interpolator;

/**
 * Interpolator that linearly interpolates between evenly spaced values of a lookup table.
 */
abstract class TableInterpolator implements Interpolator {
    private final float[] values;
    private final float step;

    /**
     * The table needs at least two values, and step is the input distance between neighbours. For
     * example, 11 values give a step of 0.1.
     */
    protected TableInterpolator(float[] values) {
        this.values = values;
        step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }

        if (input <= 0f) {
            return 0f;
        }

        // Calculate index - We use min with length - 2 to avoid IndexOutOfBoundsException when
        // we lerp (linearly interpolate) in the return statement
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);

        // Calculate values to account for small offsets as the lookup table has discrete values
        float quantized = position * step;
        float diff = input - quantized;
        // With 11 values, input 0.25 gives position 2, quantized 0.2 and weight 0.5. The result is
        // halfway between values[2] and values[3].
        float weight = diff / step;

        // Linearly interpolate between the table values
        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
