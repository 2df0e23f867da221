package o

/**
 * A coordinate pair: longitude (or easting) and latitude (or northing), as grid and locator codecs
 * parse and format it; with the small point types of map and screen maths.
 */
open class Geometry2 @JvmOverloads constructor(
    @JvmField var lon: Double = 0.0,
    @JvmField var lat: Double = 0.0
) {

    override fun equals(other: Any?): Boolean =
        other is Geometry2 && other.javaClass == javaClass && other.lon == lon && other.lat == lat

    override fun hashCode(): Int = 31 * lon.hashCode() + lat.hashCode()

    override fun toString(): String = "${javaClass.simpleName}(lon=$lon, lat=$lat)"

    /** Pair given latitude first. */
    class LatLon(lat: Double, lon: Double) : Geometry2(lon, lat)

    /** Pair given latitude first. */
    class Location(lat: Double, lon: Double) : Geometry2(lon, lat)

    /** Point with double coordinates (map, projected or pixel). */
    open class Point @JvmOverloads constructor(
        @JvmField var x: Double = 0.0,
        @JvmField var y: Double = 0.0
    ) {
        constructor(x: Float, y: Float) : this(x.toDouble(), y.toDouble())

        override fun equals(other: Any?): Boolean = other is Point && other.x == x && other.y == y

        override fun hashCode(): Int = 31 * x.hashCode() + y.hashCode()

        override fun toString(): String = "Point($x, $y)"

        /** Point whose coordinates the maths write into (a reused buffer). */
        class Mutable @JvmOverloads constructor(x: Double = 0.0, y: Double = 0.0) : Point(x, y)
    }

    /**
     * Point of the screen (pixels) where the map was touched, as the map items listener gets it
     * with the items found there.
     */
    class Holder @JvmOverloads constructor(x: Double = 0.0, y: Double = 0.0) : Point(x, y)

    /**
     * Position on the map (map coordinates) of a touch, as the map items listener gets it.
     */
    class Bounds @JvmOverloads constructor(x: Double = 0.0, y: Double = 0.0) : Point(x, y)

    /** Point with double coordinates, reused as a buffer by coordinate transforms. */
    class DoublePoint @JvmOverloads constructor(x: Double = 0.0, y: Double = 0.0) : Point(x, y)

    /** Point with float coordinates (screen pixels). */
    class FloatPoint @JvmOverloads constructor(
        @JvmField var x: Float = 0f,
        @JvmField var y: Float = 0f
    ) {
        override fun equals(other: Any?): Boolean = other is FloatPoint && other.x == x && other.y == y

        override fun hashCode(): Int = 31 * x.hashCode() + y.hashCode()

        override fun toString(): String = "FloatPoint($x, $y)"
    }
}
