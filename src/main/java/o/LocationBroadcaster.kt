package o

import android.content.Context
import android.content.Intent
import kotlin.math.abs

object LocationBroadcaster {

    private var lastSent: Location2? = null

    // Throttles broadcasts: at least 5 s apart, and skipped while both the distance and the altitude change stay small
    fun broadcastLocation(context: Context, location: Location2) {
        val previous = lastSent
        // The first location is always sent.
        if (previous == null || (location.time - previous.time >= 5000
            && (!(location.distanceTo(previous) < 5.0) || !(abs(location.altitude - previous.altitude) < 10.0)))
        ) {
            // Updated only when sent, so the gap and thresholds compare against the last
            // broadcast, not the last call.
            lastSent = location
            val intent = Intent("locus.api.android.addon.ar.NEW_DATA")
            intent.putExtra("EXTRA_LOCATION", lastSent!!.getAsBytes())
            context.sendBroadcast(intent)
        }
    }

}
