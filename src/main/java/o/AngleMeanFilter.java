package o;

/**
 * Simple angle mean filter
 *
 * <p>This filter uses vectorial averaging of the angles to avoid the
 * angle discontinuity at ±pi.</p>
 *
 * This class is thread-safe.
 */
public class AngleMeanFilter {
    /**
     * Size of the filter
     */
    private final int size;

    /**
     * Angles buffers.
     */
    private final double[] sines, cosines;

    /**
     * Index for next value in the angle buffers.
     */
    private int index;

    /**
     * Whether the buffers have been filled completely at least once.
     */
    private boolean filled;

    /**
     * Instantiates a new AngleMeanFilter.
     * @param size Size of point buffer to hold.
     */
    public AngleMeanFilter(int size) {
        // size must be at least 1. With 0, the first addAngle writes outside the arrays.
        this.size = size;
        this.index = 0;
        this.sines = new double[size];
        this.cosines = new double[size];
        this.filled = false;
    }

    /**
     * Same as {@link #addAngle(double)}: adds the angle and returns the mean angle.
     */
    public double filter(double newValue) {
        return addAngle(newValue);
    }

    /**
     * Add the angle to the buffer, calculate its average and get the
     * angle.
     * @param newValue value to add, in degrees [-360 : 360]
     */
    public double addAngle(double newValue) {
        synchronized (this) {
            // sanity check
            if ((index < 0) || (index >= size)) {
                // The index wraps here, on the add after the buffer was filled, and this sets
                // filled, so averaging over all slots starts with that call.
                index = 0;
                filled = true;
            }

            // update buffers
            newValue = AngleUtils.normalize(newValue, false, true);
            sines[index] = Math.sin(newValue / (180.0 / Math.PI));
            cosines[index] = Math.cos(newValue / (180.0 / Math.PI));

            int cnt = 0;

            // find index for mean computation
            int end = (filled ? size - 1 : index);

            // sum values to compute mean
            double sinSum = 0, cosSum = 0;
            for(int i = 0; i <= end; i++){
              sinSum += sines[i];
              cosSum += cosines[i];
              cnt++;
            }

            // compute mean angle
            double mean = Math.atan2(sinSum / cnt, cosSum / cnt) * (180.0 / Math.PI);

            if (!NumberUtils.INSTANCE.isValid(mean)) {
              // A result rejected by StringUtils3.isValid falls back to 0.
              mean = 0;
            }

            mean = AngleUtils.normalize(mean, false, true);

            index++;
            return mean;
        }
    }
}
