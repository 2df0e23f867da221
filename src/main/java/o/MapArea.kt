package o

/**
 * Area of the world covered by a map or seen on the screen: a box of geographic coordinates.
 */
class MapArea(private val bounds: GeoBounds) {

    constructor(minLon: Double, minLat: Double, maxLon: Double, maxLat: Double) :
            this(GeoBounds(minLon, minLat, maxLon, maxLat))

    fun getBounds(): GeoBounds = bounds

    /** Two opposite corners of the box: the north-west one and the south-east one. */
    fun getCorners(): Array<TrackPoint> =
        arrayOf(TrackPoint(bounds.maxLat, bounds.minLon), TrackPoint(bounds.minLat, bounds.maxLon))

    fun centerLatitude(): Double = (bounds.minLat + bounds.maxLat) / 2.0

    fun centerLongitude(): Double = (bounds.minLon + bounds.maxLon) / 2.0

    /** True if the whole [other] area lies in this one. */
    fun contains(other: MapArea): Boolean {
        val o = other.bounds
        return o.minLon >= bounds.minLon && o.maxLon <= bounds.maxLon &&
                o.minLat >= bounds.minLat && o.maxLat <= bounds.maxLat
    }

    /** True if [other] and this area share some part. */
    fun intersects(other: MapArea): Boolean = BoundsUtils.intersects(bounds, other.bounds)

    override fun toString(): String = "MapArea($bounds)"
}
