/*
 * Builds the empty tiles color setting. Its key and default come from string resources, and
 * Color.parseColor turns the default into a color int. Then, by the same reflective steps as the
 * tile bounds factory, it reads a static field from a class loaded through ClassTable. It calls a
 * no-argument method on that field's value and attaches the result as the setting's dependency.
 */
package o

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ExpandableListView
import com.dradenia.locus.core.R

/**
 * Factory for empty tiles color preference.
 */
internal object EmptyTilesColorSettingFactory : Function0<EmptyTilesColorSetting> {

    override operator fun invoke(): EmptyTilesColorSetting {
        // Color.parseColor throws IllegalArgumentException if the default resource is not a color
        // string it accepts, so a bad resource fails here.
        return EmptyTilesColorSetting(R.string.pref_map_empty_tiles_color, R.string._empty,
                ResourceUtils.getString(
                        R.string.KEY_I_MAP_EMPTY_TILES_COLOR),
                Color.parseColor(ResourceUtils.getString(
                        R.string.DEFAULT_MAP_EMPTY_TILES_COLOR))).apply {
            // dependency is resolved reflectively, invocation errors are unwrapped to their cause
            val source = (ClassTable.load(14 - Drawable.resolveOpacity(0, 0),
                    (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                    34 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // A second class is loaded through ClassTable, and its named public no-argument method
            // is invoked on the field value read above.
            val value = try {
                (ClassTable.load(android.os.Process.getGidForName("") + 15,
                        ExpandableListView.getPackedPositionType(0L).toChar(),
                        34 - TextUtils.lastIndexOf("", '0')) as Class<*>)
                        .getMethod("RemoteActionCompatParcelizer").invoke(source)
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so callers see the exception the invoked
                // method raised; one without a cause is rethrown as is.
                throw e.cause ?: e
            }
            // Runs only if both reflective steps succeeded.
            setDependency(value)
        }
    }
}
