/*
 * Supplies a Limits value chosen by a boolean read through reflection. A class is resolved to
 * reach a static holder object, a method of a second class is invoked on that holder to get a
 * source, and a method of a third class is invoked on the source to get the flag.
 */
package app

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.sign

class ReflectiveLimitsProvider : LimitsProvider {

    /**
     * Reads a flag through reflection; when it is set, all three values are [Int.MAX_VALUE].
     */
    override fun limits(): Limits {
        val holderClass = EncodedClasses.resolve(
            KeyEvent.getModifierMetaStateMask().toByte() + 9,
            (1 - ViewConfiguration.getZoomControlsTimeout().sign).toChar(),
            Color.blue(0) + 253
        ) as Class<*>
        // Passing null to get reads the field as a static field of the resolved class.
        val holder = holderClass.getField("RemoteActionCompatParcelizer").get(null)
        val source = try {
            val first = 7 - TextUtils.lastIndexOf("", '0', 0, 0)
            val second = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
            val elapsedCpuTime = Process.getElapsedCpuTime()
            (EncodedClasses.resolve(first, second, elapsedCpuTime.sign + 252) as Class<*>)
                .getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            // Reflective invoke wraps a thrown error in InvocationTargetException, so its cause is
            // rethrown, falling back to the caught exception when there is no cause.
            throw e.cause ?: e
        }
        // A non-Boolean result fails the cast, and that exception has no cause, so it is rethrown
        // as is.
        val enabled = try {
            val first = MotionEvent.axisFromString("") + 13
            val second = (View.resolveSize(0, 0) + 53181).toChar()
            val threadTime = SystemClock.currentThreadTimeMillis()
            val third = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 8
            (EncodedClasses.resolve(first, second, third) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(source) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        return if (enabled) {
            Limits(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
        } else {
            // Without the flag, the three values are 1, 2 and 3 in constructor order.
            Limits(1, 2, 3)
        }
    }
}
