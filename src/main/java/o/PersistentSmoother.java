package o;

/**
 * @see #addValue(double)
 */
public class PersistentSmoother{

    /**
     * smoothing factor, in range (0, 1]
     */
    private final double factor;

    /**
     * current smoothed value
     */
    private double value;

    /**
     * timestamp of last insert
     */
    private double lastUpdate;

    /**
     * preference key and its default value
     */

    private final String key;
    private final double defaultValue;

    /**
     * constructor - using default value = 0;
     *
     * @param factor the smoothing factor
     */
    public PersistentSmoother(final double factor) {
        this(factor, null, 0);
    }

    /**
     * Persistent smoothing constructor
     * @param factor smoothing factor
     * @param key key to use
     * @param defaultVal default value;
     */
    public PersistentSmoother(final double factor, final String key, final double defaultVal){
        // With factor 1 alpha is always 1, so the value never changes after the first sample.
        if (factor <= 0 || factor > 1) {
            throw new IllegalArgumentException("Invalid value for smoothing factor: " + factor);
        }
        this.factor = factor;
        this.key = key;
        this.defaultValue = defaultVal;

        if (StringValidator.isValid(key)) {
            // With a valid key the start value is read as a float from SettingsStore, falling back
            // to defaultVal.
            float val = AppSettings.INSTANCE.get(key, (float) defaultVal);
            this.value = val;
        } else {
            this.value = defaultVal;
        }

        // A nonzero loaded value with lastUpdate 0 makes the first addValue see a huge gap, which
        // is clamped to 5 s.
        lastUpdate = 0;
    }

    public void save() {
        if (!hasValue()) {
            return;
        }
        if (StringValidator.isValid(key)) {
            // It is stored as a float, so precision beyond float is lost.
            AppSettings.INSTANCE.put(key, (float) getValue());
        }
    }

    /**
     * Adds a new value estimate
     *
     * @param val new value estimate
     */
    public void addValue(final double val) {
        if (hasValue()) {
            final double timePassed = ((System.currentTimeMillis() - lastUpdate) / 1000d);
            final double timePassedLimited; // we use only timePassed ^ {1..5}s
            if (timePassed < 1) {
                timePassedLimited = 1;
            } else if (timePassed > 5) {
                timePassedLimited = 5;
            } else {
                timePassedLimited = timePassed;
            }
            // alpha = factor^seconds with seconds clamped to 1..5. For factor 0.5 and 3 s, alpha
            // is 0.125 and the new sample weighs 0.875. Updates under 1 s apart still count as 1
            // s.
            final double alpha = Math.pow(factor, timePassedLimited);
            value = alpha * value + (1 - alpha) * val;
            lastUpdate = System.currentTimeMillis();
        } else {
            // initial value...
            value = val;
            lastUpdate = System.currentTimeMillis();
        }
    }

    /**
     * check whether a first value has been accepted
     *
     * @return true if a valid estimate exists; false otherwise
     */
    public boolean hasValue() {
        // A value of exactly 0, including the default 0, counts as no value: the next addValue
        // replaces it outright and save() writes nothing.
        return (value != 0);
    }

    /** Same as {@link #getValue()}. */
    public double value() {
        return getValue();
    }

    /** Same as {@link #addValue(double)}. */
    public void add(final double val) {
        addValue(val);
    }

    /** Forgets the estimate: the next value is taken as it comes. */
    public void reset() {
        value = 0;
        lastUpdate = 0;
    }

    /**
     * current smoothed value
     */
    public double getValue() {
        return value;
    }
}
