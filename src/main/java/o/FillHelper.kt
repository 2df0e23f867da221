package o

/**
 * Fills the altitudes of locations from the offline elevation data (see [AltitudeFiller]).
 */
object FillHelper {

    /** Told when the fill is over. */
    interface FillCallback {

        /** The fill is over, [success] if the altitudes were computed. */
        fun onFinished(success: Boolean)

        /** True if the fill may show its dialogs (download of missing data, progress). */
        fun showDialog(): Boolean
    }

    /**
     * Fills the altitudes of [points] (the locations themselves are changed) and tells [callback];
     * dialogs are shown on [host] under [tag].
     */
    @JvmStatic
    fun fillAltitude(host: DialogHost, tag: String, points: List<Location2>, callback: FillCallback) {
        if (!callback.showDialog()) {
            callback.onFinished(AltitudeFiller.fill(points) == null)
            return
        }
        val trackPoints = points.map { it as? TrackPoint ?: TrackPoint(it) }
        AltitudeFiller.fill(host, tag, trackPoints, object : AltitudeFiller.Callback() {
            override fun write(isComputed: Boolean) {
                for (i in points.indices) {
                    if (points[i] !== trackPoints[i] && trackPoints[i].hasAltitude()) {
                        points[i].altitude = trackPoints[i].altitude
                    }
                }
                callback.onFinished(isComputed)
            }
        })
    }
}
