package o

import android.content.Context

/**
 * Passive location source, which does not start any own tracking.
 */
class PassiveLocationTracker : GnssLocationListener() {

    override val sourceMode = GnssSourceMode.UNDEFINED

    override fun onStart(context: Context): Boolean {
        // Starts nothing, so activation always succeeds.
        return true
    }

    override fun onStop() {
    }
}
