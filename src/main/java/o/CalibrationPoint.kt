/*
 * Holds one calibration pair: a pixel position (x, y) on a map image and the geographic lon/lat it
 * stands for, with read-only aliases for both and an optional label. Equality, hashing and the
 * text form use only the four coordinates, so points differing only in label compare equal.
 */
package o

/**
 * Pair of coordinates (x, y) and related geographical coordinates (lon, lat)
 */
data class CalibrationPoint(
    var x: Double = 0.0,
    var y: Double = 0.0,
    var lon: Double = 0.0,
    var lat: Double = 0.0,
) {
    /**
     * Set only by the five-argument constructor; copy() and the copy constructor drop it.
     */
    private  var label: String = ""

    /** Pixel coordinates on the map image ([x], [y]). */
    val pixelX: Double get() = x
    val pixelY: Double get() = y

    /** Map coordinates of that pixel ([lon], [lat]). */
    val mapX: Double get() = lon
    val mapY: Double get() = lat
    constructor(point: CalibrationPoint) : this(point.x, point.y, point.lon, point.lat)

    constructor(x: Double, y: Double, lon: Double, lat: Double, label:String) : this(x, y, lon, lat) {
        this.label = label
    }

    /**
     * Only the geographic part counts: a point at pixel (5, 5) with lon 0.0 and lat 0.0 gives
     * false.
     */
    fun isNonZero(): Boolean {
        return lon != 0.0 || lat != 0.0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalibrationPoint) return false
        // compareTo orders doubles totally, so NaN equals NaN and 0.0 differs from -0.0, matching
        // Double.hashCode.
        if (x.compareTo(other.x) != 0) return false
        if (y.compareTo(other.y) != 0) return false
        if (lon.compareTo(other.lon) != 0) return false
        if (lat.compareTo(other.lat) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        var result = x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + lon.hashCode()
        result = 31 * result + lat.hashCode()
        return result
    }

    override fun toString(): String {
        return "CalibrationPoint(x=$x, y=$y, lon=$lon, lat=$lat)"
    }

}
