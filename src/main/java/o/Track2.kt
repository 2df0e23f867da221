package o

/**
 * A track of the points and tracks database: its points ([TrackRecord.locations]), waypoints,
 * breaks and statistics, under the name the track screens and stores use.
 */
open class Track2 : TrackRecord() {

    /** The track has its points loaded: the track layer draws it. */
    fun isReady(): Boolean = locations.isNotEmpty()

    /** The points that make the track's line. */
    fun getGeometry(): List<Location2> = locations

    /** Number of the points of the track's line (the last index is one less). */
    fun segmentCount(): Int = pointCount()

    /** Point entries of the route (turns, marked points), each at a point of the line. */
    val tracks: MutableList<Track> = ArrayList()

    /** Marks the track as recorded or not (the recorder's state, see [TrackRules.isRecorded]). */
    fun setRecording(recording: Boolean) {
        TrackDatabases.DATABASE.getRecorder().setActive(this, recording)
    }

    /** Text of [field] of the track (its parameter). */
    fun getField(field: Int): String? = getParameter(field)

    /** Activity (route) type of the track ([mode], its stored activity type). */
    fun routeTypeId(): Int = mode

    /** Sets the time the track was created. */
    fun setCreated(time: Long) {
        timeCreated = time
    }

    /** Sets the length of the track's line, in metres (its statistics' distance). */
    fun setLength(length: Double) {
        stats.setDistance(length.toFloat())
    }

    companion object {

        /**
         * [track] as a [Track2]: itself when it is one, otherwise a copy read from its stored
         * form (both keep the same data).
         */
        @JvmStatic
        fun of(track: TrackRecord): Track2 = track as? Track2
            ?: (SerializableBase.read(Track2::class.java, ByteReader(track.getAsBytes())) as Track2)
                .also { it.style = track.style }
    }

    // Shown/hidden under the names the KML package entries (PackageMatcher) use.
    private var shownOnMap = true

    /** The track is drawn on the map. */
    fun isVisible(): Boolean = shownOnMap

    fun setVisible(value: Boolean) {
        shownOnMap = value
    }

    /** Selecting the track's entry in its package shows it, deselecting hides it. */
    fun setSelected(value: Boolean) {
        shownOnMap = value
    }

    /** Stores [value] under [key] (as [setParameter]): the KML package entries mark the track with the id of their file. */
    fun setValue(key: Int, value: String?) = setParameter(key, value)
}

/** Sets the start time of the track and of its statistics. */
fun Track2.setStartTime(time: Long) {
    startTime = time
    stats.setStartTime(time)
}
