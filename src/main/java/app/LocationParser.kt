package app

import o.CoordinateFormatter
import o.TrackPoint

/**
 * Coordinates written in a link's text. (o/LocationParser.kt, still left out, also geocodes
 * addresses.)
 */
object LocationParser {

    fun parse(text: String): TrackPoint? = CoordinateFormatter.parse(text)

    fun toPoint(parsed: TrackPoint): TrackPoint = parsed
}

/**
 * Dialogs on a location from a link. The directions dialog is not in this build; the location
 * is shown on the map (guess).
 */
object LocationDialogs {

    fun show(activity: o.AppActivity, action: Int, name: String?, location: TrackPoint) {
        MapNavigator.openLocation(name, location, true)
    }
}
