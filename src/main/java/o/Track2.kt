package o

/**
 * A track of the points and tracks database: its points ([Catalog2.locations]), waypoints,
 * breaks and statistics, under the name the track screens and stores use.
 */
open class Track2 : Catalog2() {

    /** The points that make the track's line. */
    fun getGeometry(): List<Location2> = locations

    /** Number of the points of the track's line (the last index is one less). */
    fun segmentCount(): Int = pointCount()

    companion object {

        /**
         * [track] as a [Track2]: itself when it is one, otherwise a copy read from its stored
         * form (both keep the same data).
         */
        @JvmStatic
        fun of(track: Catalog2): Track2 = track as? Track2
            ?: (SerializableBase.read(Track2::class.java, ByteReader(track.getAsBytes())) as Track2)
                .also { it.style = track.style }
    }
}
