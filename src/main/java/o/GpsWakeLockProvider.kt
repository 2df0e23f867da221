/*
 * Builds the GPS wake lock test switch, then replaces its constructed default of true with a value
 * obtained by reflection. ReflectionHelper.findClass resolves a class from three arguments
 * computed from platform calls, and a static field is read from it. A second resolved class then
 * has its no-argument method IconCompatParcelizer invoked with that field's value as receiver, and
 * the result is passed to setDefaultValue before the preference is returned.
 */
package o

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import com.dradenia.locus.core.R

internal object GpsWakeLockProvider : () -> SwitchPreference {

    override fun invoke(): SwitchPreference {
        val pref = SwitchPreference(
            R.string.pref_test_gps_wake_lock,
            R.string.pref_test_gps_wake_lock_desc,
            "KEY_B_TEST_GPS_WAKE_LOCK",
            true
        )

        // default value is resolved reflectively at runtime
        val minVolume = AudioTrack.getMinVolume()
        val windowManager = (ReflectionHelper.findClass(
            14 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            Drawable.resolveOpacity(0, 0).toChar(),
            35 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        ) as Class<*>).getField("MediaBrowserCompat${'$'}CustomActionResultReceiver").get(null)

        val windowPolicy = try {
            val complexToFloat = TypedValue.complexToFloat(0)
            (ReflectionHelper.findClass(
                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 14,
                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                35 - (ViewConfiguration.getScrollBarSize() shr 8)
            ) as Class<*>).getMethod("IconCompatParcelizer").invoke(windowManager)
        } catch (throwable: Throwable) {
            // Rethrows the underlying cause so callers see the original error rather than a
            // reflection wrapper.
            throw (throwable.cause ?: throwable)
        }
        pref.setDefaultValue(windowPolicy)

        return pref
    }
}
