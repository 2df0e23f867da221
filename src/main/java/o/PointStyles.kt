package o

/**
 * Styles of points.
 */
object PointStyles {

    /**
     * Draws [point] with the icon [iconKey] (a file under the point icons' folder,
     * [IconHelper.ICON_FOLDER]); an empty key leaves the point without a style of its own.
     */
    @JvmStatic
    fun applyIcon(point: ProfileRecord, iconKey: String) {
        if (iconKey.isEmpty()) {
            point.style = null
            return
        }
        point.style = GeoDataStyle().also { it.setIcon(iconKey, 1f) }
    }
}
