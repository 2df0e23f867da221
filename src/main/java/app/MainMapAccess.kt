package app

import o.AppContext
import o.MapControl

/**
 * The main map as the link handlers reach it: its control, and its view while the main screen
 * is open.
 */
object MainMapAccess {

    val mapControl: MapControl
        get() = MapControl

    /** The map of the open main screen, `null` when no main screen is open. */
    val mapView: MainMapAccess?
        get() = if (AppContext.getMainActivity() != null) this else null

    val mapManager: MainMapAccess
        get() = this

    /** Shows the online map [id] as the main map ([redraw] unused: the map draws itself again). */
    fun setProvider(id: Int, redraw: Boolean) {
        o.MapProviderRegistry.getProvider(id)?.let { o.MapContent.instance.setOnlineMap(it) }
    }
}
