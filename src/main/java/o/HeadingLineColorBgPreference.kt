/*
 * Color preference for the heading line background under a fixed key; clicking it refreshes
 * MapStyles.
 */
package o

import app.ColorPreference

class HeadingLineColorBgPreference(
    title: Int, summary: Int, value: Int
) : ColorPreference(
    title, summary, "KEY_I_MAP_HEADING_LINE_COLOR_BG", value
) {

    override fun onClick() {
        MapStyles.instance.refresh()
    }
}
