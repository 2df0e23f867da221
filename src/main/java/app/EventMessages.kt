package app

import android.content.Intent
import java.util.function.Consumer

/**
 * Messages of the event bus that carry an intent.
 */
object EventMessages {

    /**
     * The result [intent] of a request [code] (12330: a waypoint for the track recording, see
     * [TrackRecordingService]).
     */
    class IntentEvent(val code: Int, private val intent: Intent?) {

        /** Runs [action] with the intent, if the event carries one. */
        fun withIntent(action: Consumer<Intent>) {
            intent?.let { action.accept(it) }
        }
    }
}
