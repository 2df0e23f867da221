/*
 * A color setting under a fixed key that redraws the map whenever the dynamic elevation background
 * color changes.
 */
package o

/**
 * Setting for dynamic elevation background color.
 */
class DynamicElevationBgColorSetting internal constructor(
        titleResId: Int,
        adviceResId: Int,
        defValue: Int
) : ColorSetting(titleResId, adviceResId, "KEY_I_MAP_DYNAMIC_ELEVATION_COLOR_BG", defValue) {

    override fun onSettingChanged() {
        AppContext.mapHolder().redraw()
    }
}
