package o

/**
 * On/off setting: raster map tiles are scaled by the screen density; a change draws the map again.
 */
class RasterScaleByDpiPref(
    titleRes: Int,
    descRes: Int,
    key: String,
    default: Boolean
) : BooleanSetting(titleRes, descRes, key, default) {

    override fun onChanged() {
        AppContext.mapHolder().redraw()
    }
}
