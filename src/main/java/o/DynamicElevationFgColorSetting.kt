/*
 * A color setting under a fixed key that redraws the map whenever the dynamic elevation foreground
 * color changes.
 */
package o

/**
 * Setting for dynamic elevation foreground color.
 */
class DynamicElevationFgColorSetting internal constructor(
        titleResId: Int,
        adviceResId: Int,
        defValue: Int
) : ColorSetting(titleResId, adviceResId, "KEY_I_MAP_DYNAMIC_ELEVATION_COLOR_FG", defValue) {

    override fun onSettingChanged() {
        AppContext.mapHolder().redraw()
    }
}
