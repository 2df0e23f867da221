package app

/**
 * Keeps the last crank revolution count and event time of a cadence sensor and gives the cadence
 * (revolutions per minute) worked out from each new reading to the listener.
 */
class CrankCounter(private val listener: IntValueListener) {

    private var lastEventTime = -1
    private var lastEventCount = -1

    /**
     * eventTime is the time of the last crank event in 1/1024 s and eventCount the cumulative crank
     * revolutions; both are 16-bit counters that wrap at 65536.
     */
    fun update(eventTime: Int, eventCount: Int) {
        val previousTime = lastEventTime
        val previousCount = lastEventCount
        lastEventTime = eventTime
        lastEventCount = eventCount
        // the first reading only sets the start
        if (previousTime < 0 || previousCount < 0) {
            return
        }
        val timeDiff = (eventTime - previousTime + COUNTER_RANGE) % COUNTER_RANGE
        val countDiff = (eventCount - previousCount + COUNTER_RANGE) % COUNTER_RANGE
        // no new crank event since the last reading
        if (timeDiff == 0) {
            return
        }
        listener.onValue((countDiff * 60L * TIME_UNITS / timeDiff).toInt())
    }

    private companion object {
        const val COUNTER_RANGE = 65536
        const val TIME_UNITS = 1024L
    }
}
