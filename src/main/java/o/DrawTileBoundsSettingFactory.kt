/*
 * Builds the boolean setting for drawing tile bounds on the map, off by default. Before returning
 * it, the factory looks up a dependency by reflection and attaches it. The lookup reads a static
 * field from one class loaded through ClassTable. It then calls a no-argument method on that value
 * from a second loaded class.
 */
package o

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import com.dradenia.locus.core.R

/**
 * Factory for draw tile bounds option.
 */
internal object DrawTileBoundsSettingFactory : Function0<BooleanSetting> {

    override operator fun invoke(): BooleanSetting {
        return BooleanSetting(R.string.pref_map_draw_tile_bounds, R.string.pref_map_draw_tile_bounds_desc, "KEY_B_MAP_DRAW_TILE_BOUNDS", false)
                .apply {
                    // dependency is resolved reflectively, invocation errors are unwrapped to their cause
                    val source = (ClassTable.load(Color.argb(0, 0, 0, 0) + 14,
                            (android.os.Process.getGidForName("") + 1).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 35) as Class<*>)
                            .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                    // The result of calling the named public no-argument method on the field value
                    // read above becomes the setting's dependency.
                    val value = try {
                        // The timeout's sign, mapped to -1, 0 or 1, is added into the first
                        // argument given to ClassTable.load.
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        (ClassTable.load((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 13,
                                (-1 - android.os.Process.getGidForName("")).toChar(),
                                34 - TextUtils.indexOf("", '0', 0)) as Class<*>)
                                .getMethod("IconCompatParcelizer").invoke(source)
                    } catch (e: Throwable) {
                        // Method.invoke wraps the called method's failures in
                        // InvocationTargetException, so rethrowing the cause surfaces the original
                        // error; a Throwable with no cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    // This line is reached only when both reflective steps succeed; any exception
                    // escapes invoke without returning a setting.
                    setDependency(value)
                }
    }
}
