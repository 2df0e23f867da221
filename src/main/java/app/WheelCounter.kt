package app

/**
 * Keeps the last wheel revolution count and event time of a speed sensor and gives the speed
 * (metres per second) worked out from each new reading and the wheel circumference to the listener.
 */
class WheelCounter(private val listener: (Float) -> Unit) {

    private var lastEventTime = -1
    private var lastRevolutions = 0L
    private var started = false

    /**
     * circumference is the wheel circumference in mm, revolutions the cumulative wheel
     * revolutions (a 32-bit counter) and eventTime the time of the last wheel event in 1/1024 s
     * (a 16-bit counter that wraps at 65536).
     */
    fun update(circumference: Int, revolutions: Int, eventTime: Int) {
        val previousTime = lastEventTime
        val previousRevolutions = lastRevolutions
        val wasStarted = started
        lastEventTime = eventTime
        lastRevolutions = revolutions.toLong() and REVOLUTIONS_MASK
        started = true
        // the first reading only sets the start
        if (!wasStarted) {
            return
        }
        val timeDiff = (eventTime - previousTime + TIME_RANGE) % TIME_RANGE
        // no new wheel event since the last reading
        if (timeDiff == 0) {
            return
        }
        val revolutionsDiff = (lastRevolutions - previousRevolutions) and REVOLUTIONS_MASK
        val distance = revolutionsDiff * circumference / 1000.0
        listener((distance * TIME_UNITS / timeDiff).toFloat())
    }

    private companion object {
        const val TIME_RANGE = 65536
        const val TIME_UNITS = 1024.0
        const val REVOLUTIONS_MASK = 0xFFFFFFFFL
    }
}
