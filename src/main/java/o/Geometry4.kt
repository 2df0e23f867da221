package o

/**
 * Small value types of coordinate conversions and screen maths.
 */
class Geometry4 private constructor() {

    /**
     * Point with double coordinates: x is the longitude (or easting, or screen x), y the latitude
     * (or northing, or screen y).
     */
    class Point @JvmOverloads constructor(
        @JvmField var x: Double = 0.0,
        @JvmField var y: Double = 0.0
    ) {
        constructor(x: Float, y: Float) : this(x.toDouble(), y.toDouble())

        constructor(x: Int, y: Int) : this(x.toDouble(), y.toDouble())

        constructor(x: Int, y: Double) : this(x.toDouble(), y)

        fun getY(): Double = y

        override fun equals(other: Any?): Boolean = other is Point && other.x == x && other.y == y

        override fun hashCode(): Int = 31 * x.hashCode() + y.hashCode()

        override fun toString(): String = "Point($x, $y)"
    }
}
