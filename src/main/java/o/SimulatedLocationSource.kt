/*
 * Emits one fixed location as a GNSS fix every second on its own thread until onStop. The init
 * step sets accuracy 10 and removes the bearing on the given location, so every emitted location
 * is built from it with those settings.
 */
package o

import android.content.Context

class SimulatedLocationSource(private val location: Location2) : GnssLocationListener() {

    // The worker loop runs only while it is the thread stored here; stop() clears it
    @Volatile
    private var thread: Thread? = null

    override val sourceMode: GnssSourceMode = GnssSourceMode.SIMULATION

    init {
        location.accuracy = 10f
        location.removeBearing()
    }

    override fun onStart(context: Context): Boolean {
        Thread { readLoop(context) }.also {
            thread = it
            it.start()
        }
        return true
    }

    private fun readLoop(context: Context) {
        try {
            // Calling onStart again replaces the stored thread, so the earlier loop also ends at
            // its next check.
            while (Thread.currentThread() == thread) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                updateFixState(fixed = true, updateTimer = false)
                val p = Location2(location)
                p.provider = "gps"
                p.time = System.currentTimeMillis()
                emit(p)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e, "startPrivate($context)")
        }
    }

    override fun onStop() {
        thread = null
    }
}
