package common

import o.ErrorLogger
import o.Geometry
import o.Location2
import o.MapContent

/**
 * Shows a place of the main map to the user: moves the map to it and tells its name.
 */
object PointScreen {

    /**
     * Shows the place of [geometry] (its first point) named [title]: [centerIn] moves the main
     * map there, [showTitle] tells the title (when it has one) in a message.
     */
    fun show(title: String, geometry: Geometry, centerIn: Boolean, showTitle: Boolean) {
        val point = geometry.coordinates().firstOrNull() ?: return
        if (centerIn) {
            // x is the longitude, y the latitude
            MapContent.instance.measurement.moveTo(Location2(point.y, point.x))
        }
        if (showTitle && title.isNotEmpty()) {
            ErrorLogger.show(title)
        }
    }
}
