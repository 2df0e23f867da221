/*
 * Builds the alternative screen-off switch, then replaces its constructed default of false with a
 * value found by reflection. ReflectionHelper.findClass resolves a class from three arguments
 * computed from platform calls, and a static field is read from it. The no-argument method
 * IconCompatParcelizer of a second resolved class is invoked with that value as receiver, and its
 * result becomes the default via setDefaultValue.
 */
package o

import android.graphics.drawable.Drawable
import android.os.Process
import android.view.View
import android.view.ViewConfiguration
import com.dradenia.locus.core.R

internal object ScreenOffAltProvider : () -> SwitchPreference {

    override fun invoke(): SwitchPreference {
        val pref = SwitchPreference(
            R.string.pref_screen_off_alt,
            R.string.pref_screen_off_alt_desc,
            "KEY_B_SCREEN_OFF_ALT",
            false
        )

        // default value is resolved reflectively at runtime
        val windowManager = (ReflectionHelper.findClass(
            Process.getGidForName("") + 15,
            Drawable.resolveOpacity(0, 0).toChar(),
            35 - View.resolveSizeAndState(0, 0, 0)
        ) as Class<*>).getField("MediaBrowserCompat${'$'}CustomActionResultReceiver").get(null)

        val windowPolicy = try {
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            (ReflectionHelper.findClass(
                14 - (ViewConfiguration.getEdgeSlop() shr 16),
                View.combineMeasuredStates(0, 0).toChar(),
                36 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
            ) as Class<*>).getMethod("IconCompatParcelizer").invoke(windowManager)
        } catch (throwable: Throwable) {
            // Surfaces the original cause instead of the reflection wrapper, or the throwable
            // itself when it has no cause.
            throw (throwable.cause ?: throwable)
        }
        pref.setDefaultValue(windowPolicy)

        return pref
    }
}
