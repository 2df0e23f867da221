package o

/**
 * Per-thread values and factories of computed values.
 */
internal object SharedCaches {

    // per-thread integer value
    val intCache = ThreadLocalValue<Int>()

    // per-thread vector of observers
    private val infoCache = ThreadLocalValue<ArrayVector<ComputedValueObserver>>()

    /**
     * Creates a value computed by [calculation].
     */
    fun <T> keyline(calculation: () -> T): ObservableValue<T> {
        // No update policy is given here; keylineWithMode passes one in.
        return ComputedValue(calculation, null) as ObservableValue<T>
    }

    /**
     * Creates a value computed by [calculation] that follows [mode].
     */
    fun <T> keylineWithMode(mode: UpdatePolicy<T>, calculation: () -> T): ObservableValue<T> {
        return ComputedValue(calculation, mode) as ObservableValue<T>
    }

    /**
     * Returns the observer vector of the current thread, creating it when missing.
     */
    fun info(): ArrayVector<ComputedValueObserver> {
        // The first call on a thread stores an empty vector, so later calls on that thread return
        // the same instance.
        return infoCache.get() ?: run {
            val default = ArrayVector<ComputedValueObserver>(emptyArray(), 0)
            infoCache.set(default)
            default
        }
    }
}
