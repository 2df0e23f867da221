package o

import android.content.Context
import android.content.Intent
import app.Logger4

/**
 * Where a request to stop the track recording came from.
 */
enum class TriggerSource {
    /** Intent received by the application. */
    INTENT,
    /** Button of the application. */
    BUTTON
}

/**
 * Stops the track recording.
 */
object TrackStopManager {

    /**
     * Request the stop of the track recording: the recording receives the stop action of the
     * application.
     *
     * @param context calling context
     * @param source where the request came from
     */
    fun stop(context: Context, source: TriggerSource) {
        Logger4.d("stop($context, $source)")
        val intent = Intent("locus.api.android.ACTION_TRACK_RECORD_STOP").apply {
            setPackage(context.packageName)
            putExtra("INTENT_EXTRA_CLOSE_SYSTEM_DIALOGS", true)
        }
        context.sendBroadcast(intent)
    }
}
