package o

/**
 * A track of the points and tracks database: its points ([Catalog2.locations]), waypoints,
 * breaks and statistics, under the name the track screens and stores use.
 */
open class Track2 : Catalog2() {

    /** The points that make the track's line. */
    fun getGeometry(): List<Location2> = locations
}
