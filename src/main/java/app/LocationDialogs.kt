package app

import o.TrackPoint

/**
 * Dialogs on a location from a link. The directions dialog is not in this build; the location
 * is shown on the map (guess).
 */
object LocationDialogs {

    fun show(activity: o.AppActivity, action: Int, name: String?, location: TrackPoint) {
        MapNavigator.openLocation(name, location, true)
    }
}
