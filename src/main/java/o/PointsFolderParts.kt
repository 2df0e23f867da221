package o

/**
 * A point of a points folder as the folder's list shows it (the points folder detail,
 * com.dradenia.locus.gui.activities.data.PointsFolderDetail): read from the points database
 * without its extra data ([DataManager.loadPoints]).
 */
class PointItem(
    private val id: Long,
    private val name: String,
    private val latitude: Double,
    private val longitude: Double,
    private val created: Long,
    private val updated: Long,
    /** Geocaching data of the point, null for a point that is no geocache. */
    private val gcData: GeocacheData?
) {

    private var distance = 0.0
    private var azimuth = 0.0
    private var sortValue = 0L

    fun getId(): Long = id
    fun getName(): String = name
    fun getLatitude(): Double = latitude
    fun getLongitude(): Double = longitude
    fun getCreated(): Long = created
    fun getUpdated(): Long = updated
    fun isGeocache(): Boolean = gcData != null
    fun getGeocacheData(): GeocacheData? = gcData

    /** Distance in metres from the last place [updateDistance] was given. */
    fun getDistance(): Double = distance

    /** Bearing in degrees from the last place [updateDistance] was given. */
    fun getAzimuth(): Double = azimuth

    fun getSortValue(): Long = sortValue
    fun setSortValue(value: Long) {
        sortValue = value
    }

    /** Distance and bearing from [from]; both 0 without a place. */
    fun updateDistance(from: Location2?) {
        if (from == null) {
            distance = 0.0
            azimuth = 0.0
            return
        }
        val out = FloatArray(2)
        android.location.Location.distanceBetween(from.latitude, from.longitude, latitude, longitude, out)
        distance = out[0].toDouble()
        azimuth = out[1].toDouble()
    }

    /** Ascending by name (any case), descending when [direct] (the list's reverse flag). */
    fun compareNameTo(other: PointItem, direct: Boolean): Int {
        val result = name.compareTo(other.name, ignoreCase = true)
        return if (direct) -result else result
    }

    fun compareDistanceTo(other: PointItem, direct: Boolean): Int {
        val result = distance.compareTo(other.distance)
        return if (direct) -result else result
    }

    override fun toString(): String = "PointItem($id, $name)"

    companion object {
        /** Ascending by [a] and [b], by names where equal; descending when [direct]. */
        @JvmStatic
        fun compare(a: Long, b: Long, nameA: String, nameB: String, direct: Boolean): Int {
            var result = a.compareTo(b)
            if (result == 0) result = nameA.compareTo(nameB, ignoreCase = true)
            return if (direct) -result else result
        }
    }
}

/** Geocaching values of a point as the points list shows and sorts them. */
class GeocacheData {
    @JvmField var cacheCode: String = ""
    @JvmField var hidden: Long = 0L
    @JvmField var size: Int = 0
    @JvmField var difficulty: Float = 0f
    @JvmField var terrain: Float = 0f
    @JvmField var gcVote: Float = 0f
    @JvmField var favorites: Int = -1
    @JvmField var waypointsCount: Int = 0
    @JvmField var trackablesCount: Int = 0
}
