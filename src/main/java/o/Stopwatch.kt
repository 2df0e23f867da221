package o

import android.os.SystemClock
import app.Logger4

/**
 * Measures how long a named job takes and logs the time since [start].
 */
class Stopwatch(private val name: String) {

    // start of the measuring, ms
    private var startTime = 0L

    /**
     * Start measuring; returns this timer.
     */
    fun start(): Stopwatch {
        startTime = SystemClock.elapsedRealtime()
        return this
    }

    /**
     * Log [msg] with the time since [start].
     */
    fun log(msg: String) {
        Logger4.d(TAG, "$name, $msg, ${SystemClock.elapsedRealtime() - startTime} ms")
    }

    /**
     * Log the total time since [start].
     */
    fun stop() {
        log("done")
    }

    private companion object {
        const val TAG = "Stopwatch"
    }
}
