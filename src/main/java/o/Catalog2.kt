package o
import app.Logger4

open class Catalog2() : RecordBase() {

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

    /** Style the track is shown with; `null` when it has none of its own. */
    var style: GeoDataStyle? = null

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
        if (breakLen > 0) decodeBreaks(r.readByteArray(breakLen))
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

    /** Number of the track's points (as [pointsCount]). */
    fun getPointsCount(): Int = pointsCount()
}
