/*
 * Base for a track recording controller. It builds the pause, stop and start PendingIntents, each
 * aimed at this app's own package, and formats a one-line summary of a RecordingItem. Subclasses
 * supply the running and paused state, colors, screen class, state ids and the start of recording
 * itself. The onConfigure, onUpdate and onTick hooks do nothing unless overridden.
 */
package app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder

abstract class TrackRecordHandler {

    fun pauseIntent(context: Context): PendingIntent {
        val intent = Intent("locus.api.android.ACTION_TRACK_RECORD_PAUSE").apply {
            // setPackage limits the broadcast to this app's package.
            setPackage(context.packageName)
            // Each of the three intents carries this same extra set to true.
            putExtra("INTENT_EXTRA_CLOSE_SYSTEM_DIALOGS", true)
        }
        return intent.toPendingIntent(context)
    }

    open fun stopIntent(context: Context, item: RecordingItem): PendingIntent {
        val intent = Intent("locus.api.android.ACTION_TRACK_RECORD_STOP").apply {
            setPackage(context.packageName)
            // The stop intent also carries the item's autoSave flag; subclasses may override the
            // whole intent.
            putExtra("INTENT_EXTRA_TRACK_REC_AUTO_SAVE", item.autoSave())
            putExtra("INTENT_EXTRA_CLOSE_SYSTEM_DIALOGS", true)
        }
        return intent.toPendingIntent(context)
    }

    fun startIntent(context: Context): PendingIntent {
        val intent = Intent("locus.api.android.ACTION_TRACK_RECORD_START").apply {
            setPackage(context.packageName)
            putExtra("INTENT_EXTRA_CLOSE_SYSTEM_DIALOGS", true)
        }
        return intent.toPendingIntent(context)
    }

    open fun formatSummary(item: RecordingItem, isLandscape: Boolean): CharSequence {
        val sb = SpannableStringBuilder()
        // Builds "primary | seconds s | secondary". For example, a seconds value of 42 gives a
        // middle part of "42 s", between two separators drawn in the separator color.
        sb.append((LabelFormatter.unitFormatter() as ValueFormatter).format(item.primaryValue()))
        // separator
        sb.appendStyled(" | ", color = AppColors.separatorColor())
        sb.append(item.seconds().toString()).append(" s")
        // separator
        sb.appendStyled(" | ", color = AppColors.separatorColor())
        sb.append((LabelFormatter.unitFormatter() as ValueFormatter).format(item.secondaryValue()))
        return sb
    }

    abstract fun colors(): ColorList

    abstract fun isRunning(): Boolean

    abstract fun isPaused(): Boolean

    abstract fun activityClass(): Class<out ServiceScreen>

    abstract fun stateIds(): IntArray

    abstract fun onAttach(context: Context)

    abstract fun startRecording(context: Context, track: Track2?, trackName: String, isPaused: Boolean,
            hideRequestUI: Boolean): Boolean

    open fun onConfigure(item: RecordingItem) {}

    open fun onUpdate(item: RecordingItem) {}

    open fun onTick(item: RecordingItem, isDrivingMode: Boolean) {}

}
