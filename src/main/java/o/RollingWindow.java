package o;

/**
 * <p>Rolling window of values to calculate mean and variance from rapidly changing data</p>
 * <p>
 * This class is not thread-safe.
 */
public class RollingWindow {
  /**
   * Size of local values array
   */
  private final int size;

  /**
   * Array of values
   */
  private final double[] values;

  /**
   * Defines next index which should be filled by data
   */
  private int position;

  /**
   * Defines if filter contains own number of values and is ready to use
   */
  private boolean full;

  /**
   * Create an instance.
   *
   * @param size Size of window
   */
  public RollingWindow(final int size) {
    // size must be at least 1.
    if (size <= 0) {
      throw new IllegalArgumentException("ValueFilter(" + size + "), size have to be higher then 0");
    }
    this.size = size;
    this.values = new double[size];
    this.full = false;
  }

  /**
   * Adds a value to the buffer
   *
   * @param val value
   */
  public void add(final double val) {
    // The position wraps when writing, so position == size right after the last slot is filled.
    // full stays true until clear().
    if (position == size) {
      position = 0;
    }

    values[position] = val;

    if (++position == size) {
      full = true;
    }
  }

  /**
   * Get the window size
   *
   * @return the size
   */
  public int getSize() {
    return size;
  }

  /**
   * Number of values in filter buffer.
   * It is either number of non-null values or buffer dimension, depending on if the buffer is full or not.
   *
   * @return Number of values in filter buffer
   */
  public int getCount() {
    return full ? size : position;
  }

  /**
   * Resets the filter.
   */
  public void clear() {
    // Old values are not zeroed. Resetting position and full is enough, because reads only cover
    // the first getCount() slots.
    position = 0;
    full = false;
  }

  /**
   * Defines if buffer is full (readed all the space) or not yet.
   *
   * @return true if the window is filled
   */
  public boolean isFull() {
    return full;
  }

  /**
   * Adds a float value (as {@link #add(double)}).
   */
  public void add(final float val) {
    add((double) val);
  }

  /**
   * Same as {@link #mean()}.
   */
  public double average() {
    return mean();
  }

  /**
   * Mean and standard deviation of the values in the window.
   *
   * @return mean and standard deviation
   */
  public double[] getMeanAndDeviation() {
    final double[] res = meanAndVariance();
    return new double[]{res[0], Math.sqrt(res[1])};
  }

  /**
   * Arithmetic mean of the values in the window
   *
   * @return Average
   */
  public double mean() {
    // Before the buffer is full only slots 0..position-1 have been written. Their order does not
    // matter for a sum.
    final int numberOfEntries = full ? size : position;
    if (numberOfEntries == 0) {
      return 0.0;
    }

    double sum = 0.0d;
    for (int i = 0; i < numberOfEntries; i++) {
      sum += values[i];
    }

    return sum / numberOfEntries;
  }

  /**
   * Compute mean and variance at once
   *
   * @return mean and variance
   */
  public double[] meanAndVariance() {
    final int numberOfEntries = full ? size : position;
    if (numberOfEntries == 0) {
      return new double[]{0.0, 0.0};
    }

    double sum1 = 0.0;
    double sum2 = 0.0;

    for (int i = 0; i < numberOfEntries; i++) {
      final double val = values[i];
      sum1 += val;
      sum2 += Math.pow(val, 2);
    }

    double mean = sum1 / numberOfEntries;
    // This is population variance, E[x²] − mean², dividing by n. For values 1, 2, 3: sum2 = 14,
    // mean = 2, var = 14/3 − 4 ≈ 0.667.
    double var = Math.max(0.0, (sum2 / numberOfEntries) - Math.pow(mean, 2));

    return new double[]{mean, var};
  }
}
