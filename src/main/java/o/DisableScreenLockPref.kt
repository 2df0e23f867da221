package o

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

class DisableScreenLockPref(
    title: Int,
    desc: Int,
    key: String,
    default: Boolean
) : BasePref(
    title,
    desc,
    key,
    default
) {

    /**
     * Any failure of the check is thrown to the caller. There is no fallback value.
     */
    override fun resolveValue(): Boolean {
        // the stored value is used only when the reflectively invoked check passes
        val target = invocationTarget()
        val allowed = try {
            val maxVolume = AudioTrack.getMaxVolume()
            (ClassResolver.resolve(
                (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 11,
                (View.MeasureSpec.getSize(0) + 53181).toChar(),
                ((Process.getThreadPriority(0) + 20) shr 6) + 9
            ) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                .invoke(target) as Boolean
        } catch (e: Throwable) {
            // Throws the underlying cause, not the reflection wrapper, so callers see the original
            // exception.
            throw e.cause ?: e
        }
        if (!allowed) {
            return false
        }
        return super.resolveValue()
    }

    /**
     * The object the hidden check is invoked on: the access holder, looked up by reflection the
     * same way as the other hidden checks (`app/SensorRegistry.kt`).
     */
    private fun invocationTarget(): Any? {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val length = PointF.length(0.0f, 0.0f)
        val holder = (ClassResolver.resolve(
            15 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
            ((Process.getThreadPriority(0) + 20) shr 6) + 35
        ) as Class<*>)
            .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        return try {
            (ClassResolver.resolve(
                13 - ExpandableListView.getPackedPositionChild(0L),
                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                35 - (ViewConfiguration.getTouchSlop() shr 8)
            ) as Class<*>)
                .getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
}
