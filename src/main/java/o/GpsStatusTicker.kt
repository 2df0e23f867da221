/*
 * Writes a status text chosen by the status read once at start: cycling dots while initializing or
 * connecting, elapsed seconds while connected, otherwise empty text. Both loops only end by
 * cancellation or after Int.MAX_VALUE rounds, so a new status needs a new call.
 */
package o

import com.dradenia.locus.core.gis.R
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

internal suspend fun startTicker(
    status: StateRef<ModelSection.Status?>,
    text: MutableStateRef<String>,
    startTime: StateRef<Long?>
) {
    when (status.value) {
        ModelSection.Status.INITIALIZING,
        ModelSection.Status.CONNECTING -> {
            // progress dots in case of not-ready states
            repeat(Int.MAX_VALUE) {
                // Cycles one to three dots: it=0 gives ".", 1 gives "..", 2 gives "...", 3 gives
                // "." again.
                text.value = ".".repeat((it % 3) + 1)
                delay(500L)
            }
        }
        ModelSection.Status.CONNECTED -> {
            // every second update till infinity
            repeat(Int.MAX_VALUE) {
                // create delta in seconds
                val now = System.currentTimeMillis()
                val startTime = startTime.value
                // A null start time yields zero; e.g. 2600 ms elapsed rounds to 3 seconds.
                val time = ((now - (startTime ?: now)) / 1e3).roundToInt()

                // create time text
                val extra = if (time < 3) null else "$time"
                // Below three seconds the text is empty; from three on it is a space plus the
                // formatted seconds in parentheses.
                val extraFormatted = extra?.let { " (${ResText.format(R.string.format_time_seconds_abbreviated, it)})" }.orEmpty()

                // set back to state
                text.value = extraFormatted
                delay(1000L)
            }
        }
        else -> text.value = ""
    }
}
