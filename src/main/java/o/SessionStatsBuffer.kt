package o

import java.util.concurrent.TimeUnit
import app.Logger4

/**
 * Local buffer that collects parameters for the tracker.
 */
internal object SessionStatsBuffer {

    /**
     * Define limit for flush to avoid too often calls.
     */
    private val flushInterval: Long = TimeUnit.MINUTES.toMillis(5)

    /**
     * Maintain timestamp of last flush to avoid too often calls.
     */
    private var lastFlush: Long = System.currentTimeMillis()

    /**
     * Container for long parameters.
     */
    private val longValues = HashMap<String, Long>()

    /**
     * Container for string parameters.
     */
    private val stringValues = HashMap<String, String>()

    /**
     * Start buffer and prepare everything for data collection.
     */
    fun start() {
        // Clears any data left over and restarts the five-minute window from now.
        reset()
    }

    /**
     * Send collected parameters to the tracker and reset the buffer.
     */
    fun flush() {
        // check if enough time already passed
        if (System.currentTimeMillis() - lastFlush < flushInterval) {
            // Buffered values are kept, not dropped, and go out with a later flush once five
            // minutes have passed since the last flush or start.
            logD("flush(), session was too short")
            return
        }

        // Values come from the same map as the keys, so the non-null assertion holds.
        for (label in longValues.keys) {
            // send actual data
            AnalyticsTracker.logParam(label, longValues[label]!!)
        }
        for (label in stringValues.keys) {
            // track raw object
            AnalyticsTracker.logParam(label, stringValues[label]!!)
        }

        // make sure that buffer is cleared and ready for new data
        reset()
    }

    /**
     * Reset buffer back into it's basic state.
     */
    private fun reset() {
        // setup object
        lastFlush = System.currentTimeMillis()

        // clear old data
        longValues.clear()
        // Called after sending, so the same values are never sent twice.
        stringValues.clear()
    }

    /**
     * Add param as long value into local buffer and incrementally update it. If
     * a non-zero value is added and the label is already present within buffer,
     * the value is incremented. Otherwise the value is put as is.
     *
     * @param label     parameter label.
     * @param value     value of the label.
     */
    fun addParameter(label: String, value: Long) {
        // verify attributes
        if (!label.isValidCode()) {
            logW("addParameter($label, $value), invalid label")
            return
        }

        // check if we already increment it's value
        if (value != 0L) {
            // A zero value always overwrites, so it resets an existing label. For example, adding
            // 3 and then 4 gives 7, and adding 0 afterwards gives 0.
            val oldValue = longValues[label]
            if (oldValue != null) {
                longValues[label] = oldValue + value
                return
            }
        }
        // Reached for a new label or for a zero value.
        longValues[label] = value
    }

}

/** A label the tracker takes as a parameter name: a letter, then letters, digits or underscores. */
private fun String.isValidCode(): Boolean = matches(Regex("[A-Za-z][A-Za-z0-9_]*"))

// Log lines of this file, as in NodeWriter.
private fun logD(message: String) {
    val l = LogCategory.default
    if (l.minPriority.priority <= LogLevel.DEBUG.priority) {
        Logger4.d(null, LogFormatter.format(l, null), message)
    }
}

private fun logW(message: String) {
    val l = LogCategory.default
    if (l.minPriority.priority <= LogLevel.WARN.priority) {
        Logger4.w(null, LogFormatter.format(l, null), message)
    }
}
