/*
 * Builds the dynamic elevation foreground color setting with an empty advice text and opaque red
 * as its default.
 */
package o

import android.graphics.Color
import com.dradenia.locus.core.R

/**
 * Factory for dynamic elevation foreground color setting.
 */
internal object DynamicElevationFgColorSettingFactory : Function0<DynamicElevationFgColorSetting> {

    override operator fun invoke() = DynamicElevationFgColorSetting(
            R.string.pref_map_dynamic_elevation_color_fg, R.string._empty, Color.rgb(255, 0, 0))
}
