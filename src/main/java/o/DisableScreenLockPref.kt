/*
 * Lets the stored screen-lock setting apply only when a runtime check on this preference's
 * invocation target passes.
 */
package o

import android.media.AudioTrack
import android.os.Process
import android.view.View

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

    override fun resolveValue(): Boolean? {
        // the stored value is used only when the reflectively invoked check passes
        val target = invocationTarget()
        // The class is resolved from values computed at runtime. Its no-argument method is then
        // invoked on the target, and the result is cast to Boolean.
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
            // The underlying cause, such as the one wrapped by a failed reflective invoke, is
            // rethrown in place of the wrapper.
            throw e.cause ?: e
        }
        if (!allowed) {
            return false
        }
        return super.resolveValue()
    }
}
