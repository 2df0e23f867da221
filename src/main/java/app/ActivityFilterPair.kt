/*
 * Pairs a read and a write ActivityFilter built with the same case flag. An activity passes when
 * either filter accepts it, and the pair is done only once both filters report done. Activities
 * are routed to the write filter only when the read filter does not already accept them.
 */
package app

class ActivityFilterPair {
    private val readFilter: ActivityFilter

    private val writeFilter: ActivityFilter

    constructor(caseInsensitiveScanning: Boolean) {
        readFilter = ActivityFilter(caseInsensitiveScanning)
        writeFilter = ActivityFilter(caseInsensitiveScanning)
    }

    fun check(activity: StabilizedGpsActivity, workingOnReadFilter: Boolean): Boolean {
        return if (workingOnReadFilter) {
            readFilter.accepts(activity)
        } else {
            readFilter.accepts(activity) || writeFilter.accepts(activity)
        }
    }

    fun accepts(activity: StabilizedGpsActivity): Boolean {
        return readFilter.accepts(activity) || writeFilter.accepts(activity)
    }

    /**
     * With applyToReadFilter false, an activity the read filter already accepts is kept out of the
     * write filter, so each call applies it to at most one filter.
     */
    fun applyTo(activity: StabilizedGpsActivity, applyToReadFilter: Boolean) {
        if (applyToReadFilter) {
            readFilter.applyTo(activity)
        } else if (!readFilter.accepts(activity)) {
            writeFilter.applyTo(activity)
        }
    }

    fun matches(activity: StabilizedGpsActivity): Boolean {
        // both filters are always evaluated
        val readMatches = readFilter.matches(activity)
        return writeFilter.matches(activity) || readMatches
    }

    val isDone: Boolean
        get() = writeFilter.isDone && readFilter.isDone

    fun isDone(checkReadFilter: Boolean): Boolean {
        return (if (checkReadFilter) readFilter else writeFilter).isDone
    }

    val isNotDone: Boolean
        get() = !isDone

    companion object {
        fun readFilterOf(filterPair: ActivityFilterPair): ActivityFilter {
            return filterPair.readFilter
        }

        fun writeFilterOf(filterPair: ActivityFilterPair): ActivityFilter {
            return filterPair.writeFilter
        }
    }
}
