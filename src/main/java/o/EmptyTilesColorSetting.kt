package o

/**
 * Class for setting up empty tiles color.
 */
class EmptyTilesColorSetting internal constructor(titleResId: Int, adviceResId: Int, key: String, defValue: Int) : ColorSetting(titleResId, adviceResId, key, defValue) {

    override fun onSettingChanged() {
        // The map is drawn again, so empty tiles show in the new color.
        AppContext.mapHolder().redraw()
    }
}
