package o
import app.Logger4

open class TrackRecord() : RecordBase() {

    companion object

    /**
     * Get locations.
     *
     * @return The locations.
     */
    var locations: MutableList<Location2> = ArrayList()

    /**
     * Get the break list.
     *
     * @return The breaks.
     */
    var breaks: MutableList<Int> = ArrayList()

    /**
     * Get profiles.
     *
     * @return The profiles.
     */
    var profiles: MutableList<ProfileRecord> = ArrayList()

    /**
     * Get the active flag.
     *
     * @return The active flag.
     */
    var active: Boolean = true

    /**
     * Get summary stats.
     *
     * @return The stats.
     */
    var stats: RideSummary = RideSummary()

    /**
     * Get mode.
     *
     * @return The mode.
     */
    var mode: Int = 0

    /**
     * Get start time.
     *
     * @return The start time.
     */
    var startTime: Long = -1

    /**
     * Get end time.
     *
     * @return The end time.
     */
    var endTime: Long = -1

    // The same data under the names the track screens, guidance and recorder use.

    /** Folder of the tracks database the track is stored in; -1 when not stored. */
    var parentId: Long = -1L

    /** Style the track is shown with; `null` when it has none of its own. */
    override var style: GeoDataStyle? = null

    /** The track is a working one (a recording's), not a stored track. */
    var isTemporary: Boolean = false

    /** The track is drawn with the style of its folder instead of its own. */
    var isFolderStyle: Boolean = false

    /** Key of the track among the layers that show tracks: its ID. */
    val key: Long
        get() = id

    /** The points of the track. */
    var points: MutableList<Location2>
        get() = locations
        set(value) {
            locations = value
        }

    val pointCount: Int
        get() = locations.size

    /** Same as [points]. */
    fun points(): MutableList<Location2> = points

    fun pointsCount(): Int = locations.size

    /** Whether the track holds anything to show: points or waypoints. */
    fun hasContent(): Boolean = locations.isNotEmpty() || waypoints.isNotEmpty()

    /** A track without points and waypoints. */
    fun isEmpty(): Boolean = !hasContent()

    fun pointCount(): Int = locations.size

    fun pointAt(index: Int): Location2 = locations[index]

    fun getPoint(index: Int): Location2 = locations[index]

    /** The track can be drawn as a line: it has at least two points. */
    fun isValid(): Boolean = locations.size > 1

    /** The waypoints of the track. */
    var waypoints: MutableList<ProfileRecord>
        get() = profiles
        set(value) {
            profiles = value
        }

    /** The waypoints of the track, as the track screen's waypoints page names them. */
    fun getPages(): List<ProfileRecord> = waypoints

    /** Indices of the points after which the track is split into segments. */
    val splitIndices: MutableList<Int>
        get() = breaks

    fun summary(): RideSummary = stats

    var statistics: RideSummary
        get() = stats
        set(value) {
            stats = value
        }

    public override fun getVersion(): Int {
        return 8
    }

    /**
     * Get a location by index.
     *
     * @param index The location index.
     * @return The location.
     */
    fun locationAt(index: Int): Location2 {
        return locations.get(index)
    }

    /**
     * Get the location count.
     *
     * @return The location count.
     */
    fun locationCount(): Int {
        return locations.size
    }

    /**
     * Set the break indices from encoded data.
     *
     * @param data The byte array.
     */
    fun decodeBreaks(data: ByteArray) {
        breaks.clear()
        if (data.isEmpty()) return
        try {
            val r = ObjectReader(data)
            while (r.available() > 0) {
                breaks.add(r.readInt())
            }
        }
        catch (ex: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(ex, LogFormatter.format(logger, "Track"), "setBreaksFromData(${data})")
            }
            // A partial decode is discarded, so breaks is either fully decoded or empty.
            breaks.clear()
        }
    }

    /**
     * Set the stats from encoded data.
     *
     * @param data The byte array.
     */
    fun decodeStats(data: ByteArray) {
        this.stats = try {
            RideSummary().apply { readFrom(data) }
        }
        catch (ex: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(ex, LogFormatter.format(logger, "Track"), "setStats(${data.contentToString()})")
            }
            // On any decode failure stats become an empty summary rather than staying unchanged.
            RideSummary()
        }
    }

    /**
     * Encode breaks.
     *
     * @return The encoded breaks.
     */
    fun encodeBreaks(): ByteArray {
        // Writes only the raw ints; writeObject stores the byte length separately as the prefix
        // that decodeBreaks relies on.
        val v = ObjectWriter()
        for (index in breaks) {
            v.writeInt(index)
        }
        return v.toByteArray()
    }

    public override fun readObject(dataVersion: Int, r: ObjectReader) {
        // Reset first so streams older than version 3, which carry no stats, do not keep stats
        // from a previous read.
        stats = RideSummary()
        setId(r.readLong())
        setName(r.readString())
        locations = ArrayList<Location2>(r.readList(TrackPoint::class.java))
        val breakLen = r.readInt()
        // The break block is length-prefixed; a zero length means no bytes follow, since
        // writeObject skips empty data.
        if (breakLen > 0) decodeBreaks(r.readByteArray(breakLen)) else breaks.clear()
        profiles = r.readList(ProfileRecord::class.java)
        readTimestamps(r)
        readBaseFields(r)
        // The reserved block is read and discarded; its length must match the 88 zero bytes in
        // writeObject, or every later field shifts.
        r.readByteArray(88)  // reserved
        if (dataVersion > 0) active = r.readBoolean()
        if (dataVersion >= 2) setKind(r.readLong())
        if (dataVersion >= 3) {
            stats = RideSummary()
            stats.readFields(r)
        }
        // A stored 0 means frozen, matching writeObject, which writes 0 when frozen.
        if (dataVersion >= 4) setFrozen(r.readInt() == 0)
        if (dataVersion >= 5) mode = r.readInt()
        if (dataVersion >= 6) {
            startTime = r.readLong()
            endTime = r.readLong()
        }
        if (dataVersion >= 7) setTimeOffset(r.readLong())
        if (dataVersion >= 8) {
            val kindName = r.readString()
            // An unrecognised kind name falls back to the current default kind instead of failing
            // the read.
            setDefaultKind(RecordBase.Kind.values().firstOrNull { it.name == kindName } ?: defaultKind())
        }
    }

    public override fun writeObject(v: ObjectWriter) {
        v.writeLong(id)
        v.writeString(name)
        v.writeList(locations)
        val breaksData = encodeBreaks()
        v.writeInt(breaksData.size)
        if (breaksData.isNotEmpty()) v.writeByteArray(breaksData)
        v.writeList(profiles)
        writeTimestamps(v)
        writeBaseFields(v)
        v.writeByteArray(ByteArray(88) { 0x0 }) // reserved
        v.writeBoolean(active)
        v.writeLong(kind)
        v.writeStorable(stats)
        v.writeInt(if (isFrozen) 0 else 1)
        v.writeInt(mode)
        v.writeLong(startTime)
        v.writeLong(endTime)
        v.writeLong(timeOffset)
        v.writeString(defaultKind().name)
    }

    /** Location of the point at [index], the same as [getPoint]. */
    fun getLocation(index: Int): Location2 = getPoint(index)

    /** Count of the track's points. */
    fun count(): Int = pointCount()

    /** Value stored under [key] (as [getParameter]). */
    fun read(key: Int): String? = getParameter(key)

    /** Stores [value] under [key] (as [setParameter]). */
    fun write(key: Int, value: String?) = setParameter(key, value)

    /** Removes the value stored under [key]. */
    fun remove(key: Int) = setParameter(key, null)

    // Editing the points, breaks and waypoints, as the track operations (merge, split, reverse) do.

    /** Adds a break after point [index] unless there is one; [append] adds it at the end, else in order. */
    fun markBreak(index: Int, append: Boolean) {
        if (breaks.contains(index)) return
        if (append) {
            breaks.add(index)
        } else {
            val at = breaks.indexOfFirst { it > index }
            if (at < 0) breaks.add(index) else breaks.add(at, index)
        }
    }

    /** Removes the break after point [index], if any. */
    fun removeBreak(index: Int) {
        breaks.remove(Integer.valueOf(index))
    }

    /** The waypoint that sits at point [pointIndex], null if none. */
    fun segmentAt(pointIndex: Int): ProfileRecord? =
        profiles.firstOrNull { CoursePointUtils.pointIndex(it) == pointIndex }

    /** Type of the track: its mode (as [Track2.routeTypeId]). */
    fun getTrackType(): Int = mode

    fun setTrackType(type: Int) {
        mode = type
    }

    /** Description of the track (parameter 30). */
    val description: String?
        get() = getParameter(30)

    fun setDescription(text: String?) {
        setParameter(30, text)
    }

    private var startStyleValue: GeoDataStyle? = null
    private var endStyleValue: GeoDataStyle? = null

    /** Style of the track's start marker; null for the default one. Not stored. */
    val startStyle: GeoDataStyle?
        get() = startStyleValue

    fun setStartStyle(style: GeoDataStyle?) {
        startStyleValue = style
    }

    /** Style of the track's end marker; null for the default one. Not stored. */
    val endStyle: GeoDataStyle?
        get() = endStyleValue

    fun setEndStyle(style: GeoDataStyle?) {
        endStyleValue = style
    }

    /** Records that the elevations were smoothed. */
    fun markSmoothed() {
        stats.smoothed = true
    }

    /**
     * Removes the points, breaks and waypoints; with [resetStats] the statistics too.
     */
    fun clearPoints(resetStats: Boolean) {
        locations.clear()
        breaks.clear()
        profiles.clear()
        if (resetStats) stats = RideSummary()
    }

    /**
     * Drops breaks that lie outside the segments (or twice) and keeps them in order, and drops
     * waypoint indices that point past the last point.
     */
    fun sanitize() {
        val valid = breaks.filter { it >= 0 && it < locations.size - 1 }.distinct().sorted()
        breaks.clear()
        breaks.addAll(valid)
        for (profile in profiles) {
            if (CoursePointUtils.pointIndex(profile) >= locations.size) profile.setParameter(100, null)
        }
    }

    /** Index of the point nearest to [location], -1 for a track without points. */
    fun nearestPointIndex(location: Location2): Int {
        var best = -1
        var bestDistance = Double.MAX_VALUE
        for (i in locations.indices) {
            val d = GeoMath.distance(locations[i], location)
            if (d < bestDistance) {
                bestDistance = d
                best = i
            }
        }
        return best
    }

    /**
     * Index in [profiles] of the waypoint nearest to [location] within [maxDistance] metres that
     * [accept] takes, -1 if none.
     */
    fun nearestProfileIndex(location: Location2, maxDistance: Double = Double.MAX_VALUE,
                            accept: (ProfileRecord) -> Boolean = { true }): Int {
        var best = -1
        var bestDistance = maxDistance
        for (i in profiles.indices) {
            if (!accept(profiles[i])) continue
            val d = GeoMath.distance(profiles[i].location, location)
            if (d <= bestDistance) {
                bestDistance = d
                best = i
            }
        }
        return best
    }

    /**
     * Smooths the elevations: each point with an elevation takes the mean of the elevations
     * within [window] points around it (in order, on the values before smoothing).
     */
    fun applySmoothing(window: Int) {
        val half = window / 2
        val source = locations.map { if (it.hasAltitude()) it.altitude else Double.NaN }
        for (i in locations.indices) {
            if (source[i].isNaN()) continue
            var sum = 0.0
            var count = 0
            for (j in maxOf(0, i - half)..minOf(locations.size - 1, i + half)) {
                if (!source[j].isNaN()) {
                    sum += source[j]
                    count++
                }
            }
            locations[i].altitude = sum / count
        }
        markSmoothed()
    }

    /** Number of the track's points (as [pointsCount]). */
    fun getPointsCount(): Int = pointsCount()

    // As the track recorder (TrackRecorder) works on the track.

    /** The waypoints the recorder adds its records to (as [waypoints]). */
    val segments: MutableList<ProfileRecord>
        get() = profiles

    /** Energy curve of the track's activity ([mode]), see [CurveFactory]. */
    fun curveKind(): Int = mode

    /** `true` while the track is being recorded. */
    val isRecording: Boolean
        get() = TrackDatabases.DATABASE.getRecorder().isActive(id)

    /** Removes the points, breaks, waypoints and statistics, for a new recording. */
    fun resetTrack() = clearPoints(true)

    /** Sets ([flag]) or removes the break after point [index]. */
    fun setPointFlag(index: Int, flag: Boolean) {
        if (flag) markBreak(index, false) else removeBreak(index)
    }
}

/** The track holds enough points to work on: at least two. */
fun TrackRecord?.isUsable(): Boolean = this != null && isValid()

/** A usable track; with [needsTime] its points must also span some time. */
fun TrackRecord?.isValidTrack(needsTime: Boolean): Boolean {
    if (!isUsable()) return false
    if (!needsTime) return true
    val points = this!!.points
    return points.first().time > 0L && points.last().time > points.first().time
}

/** Sets the start time of the track and of its statistics (as [Track2.setStartTime]). */
fun TrackRecord.setStartTime(time: Long) {
    startTime = time
    stats.setStartTime(time)
}
