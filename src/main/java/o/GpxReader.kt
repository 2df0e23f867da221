package o

import java.io.InputStream

/**
 * Reads a GPX document and tells its [Callback] each waypoint, geocache, track or route and route
 * point action where its element starts ([GpxRootHandler] tells them apart).
 */
class GpxReader(private val callback: Callback) {

    /** Told the start of each top-level element of a GPX document. */
    interface Callback {
        fun onWaypoint()
        fun onCache()
        fun onTrack()
        fun onRoutePoint()
    }

    /** Reads [input] to its end (it stays open). */
    fun read(input: InputStream) {
        Node(input).read(GpxRootHandler(callback))
    }
}
