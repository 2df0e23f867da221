package o

/*
 * Names the main screen's label (LabelInfoView) reads from the location and GNSS state, the map
 * and its view, joined to the classes that hold them.
 */

/** Last location of a GNSS fix, `null` without a valid fix. */
fun LocationTracker.gpsLocation(): Location2? = locationOrNull()

/** Last usable location (a fix or a usable location), `null` while none is known. */
fun LocationTracker.knownLocation(): Location2? = validLocation()

/** Counts of the satellites of the current source: used in the fix and seen. */
fun GpsSourceManager.satellites(): GnssStatus.SatelliteCounts = satelliteCounts()

/** Satellites seen (same as [GnssStatus.SatelliteCounts.total]). */
val GnssStatus.SatelliteCounts.visible: Int
    get() = total

/** Listener of the map shown in a map view: its centre, its map and its drawing. */
interface MapListener {

    /** The map's centre moved to [center]; [byUser] when the user moved it. */
    fun onMapCenterChanged(center: Location2, byUser: Boolean) {}

    /** The map shows another [map]. */
    fun onMapSourceChanged(map: MapSource) {}

    /** The map was drawn again. */
    fun onMapRefreshed(first: Boolean, second: Boolean) {}
}
