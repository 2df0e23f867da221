package o;

import com.dradenia.locus.utils.math.InvalidInputDataException;

import java.util.ArrayList;
import app.Logger4;

/**
 * <p>Filter to calculate mean and standard deviation from data that are rapidly changing.</p>
 * <p>The filter contains two different modes of weighting:
 * <ol>
 *   <li>No weighting</li>
 *   <li>Time weighting ($Newest = unitvalue$, $Oldest = 1/seconds$)</li>
 * </ol>
 *
 * Filter removes gaussian errors and will compute AVERAGE from data after outliers removal.
 */
public class ValueFilterAdvanced {

    private boolean debug = false;

    /** Size of local values array */
    private final int size;
    /** Array of values */
    private Sample[] samples;
    /** Max age in millis to lift data length */
    private long maxAgeMillis;
    /** Defines weighting when computing average */
    private final Weighting weighting;
    /** Defines next index which should be filled by data */
    private int nextIndex;
    /** Defines if filter contains own number of values and is ready to use */
    private boolean full;

    /** Defines if it is needed to compute also outliers removal. **/
    private boolean normalDistribution;
    /** List of Samples (values and weight) **/
    private ArrayList<WeightedValue> weighted;
    /** Mean, or average value of data */
    private double mean;
    /** Standard deviation of data */
    private double stdDev;

    /** Thread Synchronization object */
    private final Object lock;

    /**
     * Enumeration of possible weighting for filter
     */
    public static enum Weighting {
        /** No weighting, all values will be equal */
        NO,
        /** Time weighting, older the sample, lower the weight, last weight = 1 */
        TIME
    }

    /** 
     * Instantiates a new ValueFilterAdvanced with defined weighting 
     * @param size Size of point buffer to hold. 
     * @param weighting Defines weighting
     * @param normalDistribution Define if is input data in normal distribution
     **/
    public ValueFilterAdvanced(Weighting weighting, int size, boolean normalDistribution) {
        // size must be at least 1; the sample buffer itself is allocated in reset().
        if (size > 0) {
            this.weighting = weighting;
            this.size = size;
            // The default max age is one minute, 60,000 ms.
            maxAgeMillis = 1 * 60 * 1000l;
            lock = new Object();
        } else {
            throw new IllegalArgumentException("ValueFilterAdvanced(" + size + "), size have to be higher then 0"); 
        }
        this.normalDistribution = normalDistribution;
        reset();
    }

    /** 
     * Sets max age in millis to lift data length 
     * @param maxAgeInMillis max age
     * @return this
     **/
    public ValueFilterAdvanced maxAge(long maxAgeInMillis) {
        // Age is checked when reading, not when adding. A value of 0 or less makes every sample
        // too old, so getAverage() always throws.
        this.maxAgeMillis = maxAgeInMillis;
        return this;
    }

    /**
     * Adds a new value to the buffer and filter
     **/
    public void addValue(double val) {
        synchronized (lock) {
            // debug info
            if (debug) {
                Logger4.d("ValueFilterAdvanced", "addValue(" + val + ")");
            }

            // check point buffersize
            if (nextIndex == size) {
                nextIndex = 0;
            }

            // add value to buffer
            samples[nextIndex] = new Sample(val);
            nextIndex++;
            if (nextIndex == size) {
                full = true;
            }
        }
    }

    /** Same as {@link #addValue(double)}. */
    public void add(double val) {
        addValue(val);
    }

    /** Same as {@link #getAverage()}. */
    public double value() throws InvalidInputDataException {
        return getAverage();
    }

    /** Same as {@link #maxAge(long)}. */
    public void setMaxAge(long maxAgeInMillis) {
        maxAge(maxAgeInMillis);
    }

    /** Same as {@link #isFull()}: the buffer holds its full number of values. */
    public boolean isReady() {
        return isFull();
    }

    /** Same as {@link #getAverage()}: the filtered value. */
    public double getFilteredValue() throws InvalidInputDataException {
        return getAverage();
    }

    /** Same as {@link #count()}. */
    public int getSize() {
        return count();
    }

    /** Same as {@link #getMeanAndStdDev()}. */
    public double[] getStatistics() throws InvalidInputDataException {
        return getMeanAndStdDev();
    }

    /**
     * Resets the filter.
     **/
    public void reset() {
        synchronized (lock) {
            if (debug) {
                Logger4.d("ValueFilterAdvanced", "reset()");
            }

            // clear all data from buffer
            samples = new Sample[size];
            nextIndex = 0;
            full = false;
            weighted = new ArrayList<WeightedValue>();
            mean = 0;
            stdDev = 0;
        }
    }

    /**
     * Defines if buffer is full (readed all the space) or not yet.
     **/
    public boolean isFull() {
        return full;
    }

    /**
     * Number of values in filter buffer.
     * It is either number of non-null values or buffer dimension,
     * depending on if the buffer is full or not.
     **/
    public int count() {
        return full ? size : nextIndex;
    }

    /**
     * Returns 2-item array with mean and stdDev.
     **/
    public double[] getMeanAndStdDev() throws InvalidInputDataException {
        if (!normalDistribution) {
            throw new UnsupportedOperationException("cannot compute \"variance\" for filter without normal distribution");
        } else {
            // Called for its side effect of refreshing mean and stdDev. It throws
            // InvalidInputDataException in the same cases as getAverage().
            getAverage(); // evaluate
            return new double[]{mean, stdDev};
        }
    }

    /**
     * Returns average value of this ValueFilter.
     **/
    public double getAverage() throws InvalidInputDataException {
        synchronized (lock) {
            // get number of accepted entries
            int numberOfEntries = count();
            if (debug) {
                Logger4.d("ValueFilterAdvanced", "getAverage(), numberOfEntries:" + numberOfEntries);
            }
            if (numberOfEntries == 0) {
                throw new InvalidInputDataException("No valid data to compute average!");
            }

            // prepare data sum
            weighted.clear();

            // check all points in sequence
            long now = System.currentTimeMillis();
            for (int i = 0; i < numberOfEntries; i++) {
                // skip all null values
                if (samples[i] == null) {
                    continue;
                }
                // check time requirement
                if ((now - samples[i].timestamp) >= maxAgeMillis) {
                    // Stale samples stay in the buffer and are only skipped, so this can still
                    // throw even when count() > 0.
                    continue;
                }
                // at this point, get value to insert to new array
                double weight = 1.0;
                if (weighting == Weighting.TIME) {
                    // msec holds whole elapsed seconds (integer division) and the weight is
                    // 1/seconds with a floor of 1. A sample 4.5 s old gives 4, so its weight is
                    // 0.25; anything under 2 s weighs 1.
                    long msec = (now - samples[i].timestamp) / 1000;
                    weight = 1. / (msec < 1 ? 1 : msec);
                }
                weighted.add(new WeightedValue(samples[i].value, weight));
            }
            if (weighted.size() == 0) {
                throw new InvalidInputDataException("No valid data (after filter) to compute average!");
            }
            // The mean must be set before weightedStdDev(), which reads the mean field.
            mean = weightedMean();
            if (normalDistribution) {
                stdDev = weightedStdDev();
                if (debug) {
                    Logger4.i("ValueFilterAdvanced", "computed mean:" + mean + ", var:" + stdDev);
                }

                int oldCount = weighted.size();
                // Values farther than 1.96 × stdDev from the mean are dropped. Mean and spread are
                // recomputed once from the survivors, with no second removal pass.
                removeErrors(mean, 1.96);
                if (weighted.size() != oldCount) {
                    // if any list item was removed, we need to recompute count and variance again
                    mean = weightedMean();
                    stdDev = weightedStdDev();
                    if (debug) {
                        Logger4.i("ValueFilterAdvanced", "need recompute, new mean:" + mean + ", var:" + stdDev);
                    }
                }
            } else {
                if (debug) {
                    Logger4.i("ValueFilterAdvanced", "computed mean (not a normal dist):" + mean);
                }
                return mean;
            }

            if (debug) {
                Logger4.d("ValueFilterAdvanced", "getAverage(), lastAverage:" + mean);
            }
            return mean;
        }
    }

    /**
     * Computes weighted mean.
     * Multiplies values with weight, divides by sum of weights.
     * @return weighted mean
     */
    private double weightedMean() {
        double sum = 0.0;
        double weights = 0.0;
        for (WeightedValue w : weighted) {
            sum += w.value * w.weight;
            weights += w.weight;
        }
        // The weights sum is never zero: the list is non-empty and WeightedValue turns a 0 weight
        // into 1.
        return (sum / weights);
    }

    /**
     * Computes standard deviation of the values around the current mean.
     * @return std.deviation
     */
    private double weightedStdDev() {
        double var = 0;
        for (WeightedValue w : weighted) {
            // Weights are not used here. This is the population form: the sum of squares is
            // divided by n.
            var += (w.value - mean) * (w.value - mean);
        }
        return Math.sqrt(var/weighted.size());
    }

    /**
     * Removes error points and outliers from evaluation.
     * @param confidence center value the values are compared with
     * @param multiplicator allowed distance as a multiple of standard deviation
     */
    private void removeErrors(double confidence, double multiplicator) {
        // Iterating backwards keeps unvisited indices stable while items are removed.
        for (int j = weighted.size() - 1; j >= 0; j--) {
            WeightedValue s = weighted.get(j);
            double diff = (s.value > confidence ? s.value - confidence : confidence - s.value);
            if (diff > stdDev*multiplicator) {
                if (debug) {
                    Logger4.d("ValueFilterAdvanced", "removeErrors(" + confidence + ", " + multiplicator + "), diff:" + diff + ", remove:" + s.value);
                }
                weighted.remove(j);
            }
        }
    }

    /**
     * Data point with its value and timestamp
     **/
    class Sample {

        long timestamp;
        double value;

        Sample(double value) {
            this.timestamp = System.currentTimeMillis();
            this.value = value;
        }
    }

    /**
     * Value related to its sample
     */
    class WeightedValue {

        double value;
        double weight;

        WeightedValue(double value, double weight) {
            this.value = value;
            this.weight = weight;
            // A zero weight becomes 1, so weightedMean() never divides by zero.
            if(weight == 0.0) {
               this.weight = 1.0;
            }
        }
    }
}
