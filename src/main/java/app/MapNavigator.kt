package app

import o.TrackPoint

/**
 * Shows places found in links on the main map, through [LinkHandler].
 */
object MapNavigator {

    /** Shows [point] named [name]; [center] moves the map to it. */
    fun openLocation(name: String?, point: TrackPoint, center: Boolean = true) {
        LinkHandler.showPoint(name ?: "", point, center)
    }

    /** Centres the map on the coordinates and zoom given as text; `true` if they are valid. */
    fun openParsedLocation(latitude: String, longitude: String, zoom: String): Boolean =
            LinkHandler.centerMapToCoordinates(longitude, latitude, zoom)

    /** Centres the map on [point]. */
    fun showPoint(point: TrackPoint) {
        LinkHandler.centerMapDelayed(point)
    }

    /** Shows the target [point] of a route named [name]. */
    fun openRoute(name: String?, point: TrackPoint, from: Any?, to: Any?) {
        openLocation(name, point, true)
    }

    /** Searches for [search] in the app. */
    fun openInApp(activity: o.AppActivity?, search: String?, caseSensitive: Boolean) {
        if (activity == null || search.isNullOrBlank()) return
        LinkHandler.searchLocation(activity, query = search)
    }
}

/**
 * Messages about links that can't be read.
 */
object ErrorNotifier {
    object Default {
        fun show(text: CharSequence) {
            o.ErrorLogger.show(text, o.ErrorLogger.Duration.MEDIUM)
        }
    }
}
