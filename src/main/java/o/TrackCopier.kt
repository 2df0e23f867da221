package o

/**
 * Copies of a track's point entries ([Track]) and the point each stands at.
 */
object TrackCopier {

    /** A separate copy of [entry]: its stored data, tags, point index and anchor. */
    @JvmStatic
    fun copy(entry: Track): Track {
        val copy = SerializableBase.read(Track::class.java, ByteReader(entry.getAsBytes())) as Track
        for (key in entry.keys()) {
            copy.setTag(key, entry.getTag(key))
        }
        copy.startIndex = entry.startIndex
        entry.anchor?.let { copy.setAnchor(it) }
        return copy
    }

    /**
     * Puts [point] as the point [entry] stands at: a copy of it when [copyPoint], and its time
     * as the entry's time when [useTime].
     */
    @JvmStatic
    fun append(entry: Track, point: TrackPoint, copyPoint: Boolean, useTime: Boolean) {
        entry.trackPoint = if (copyPoint) TrackPoint(point) else point
        if (useTime) {
            entry.time = point.time
        }
    }
}
