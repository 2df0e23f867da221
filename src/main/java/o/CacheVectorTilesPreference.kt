/*
 * Creates the vector-tile caching boolean setting, then replaces its false default with a value
 * fetched by reflection: a static field read from one runtime-resolved class is passed to a method
 * on another runtime-resolved class.
 */
package o

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.widget.ExpandableListView
import com.dradenia.locus.core.R

internal object CacheVectorTilesPreference : () -> BooleanSetting {
    override fun invoke(): BooleanSetting {
        val section = BooleanSetting(
            R.string.pref_map_cache_vector_tiles,
            R.string.pref_map_cache_vector_tiles_desc,
            "KEY_B_MAP_CACHE_VECTOR_TILES",
            false
        )
        // the default value is read reflectively through classes resolved at runtime
        val o: Any? = (ClassLookup.findClass(
            (KeyEvent.getMaxKeyCode() shr 16) + 14,
            TextUtils.getTrimmedLength("").toChar(),
            KeyEvent.keyCodeFromString("") + 35
        ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        // The arguments for the second lookup come from platform calls made at runtime, and any
        // failure in the reflective call propagates out of invoke.
        val o2: Any? = try {
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            (ClassLookup.findClass(
                13 - packedPositionForChild.compareTo(0L),
                (1 - elapsedRealtime.compareTo(0L)).toChar(),
                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 35
            ) as Class<*>).getMethod("IconCompatParcelizer").invoke(o)
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the target in an InvocationTargetException,
            // so the cause is rethrown when present to surface the original error.
            throw e.cause ?: e
        }
        // This overrides the false passed to the constructor with the reflectively obtained value.
        section.setDefaultValue(o2)
        return section
    }
}
