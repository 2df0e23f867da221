/*
 * Builds the dynamic elevation background color setting with an empty advice text and RenderUtils'
 * default color.
 */
package o

import com.dradenia.locus.core.R

/**
 * Factory for dynamic elevation background color setting.
 */
internal object DynamicElevationBgColorSettingFactory : Function0<DynamicElevationBgColorSetting> {

    override operator fun invoke() = DynamicElevationBgColorSetting(
            R.string.pref_map_dynamic_elevation_color_bg, R.string._empty,
            RenderUtils.defaultColor)
}
