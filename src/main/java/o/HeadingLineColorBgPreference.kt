package o

import app.ColorPreference

class HeadingLineColorBgPreference(
    i1: Int, i2: Int, value: Int
) : ColorPreference(
    i1, i2, "KEY_I_MAP_HEADING_LINE_COLOR_BG", value
) {

    /**
     * Clicking notifies MapStyles so the map style picks up the new color.
     */
    override fun onClick() {
        MapStyles.instance.refresh()
    }
}
