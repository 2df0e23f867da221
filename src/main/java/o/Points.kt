package o

/**
 * Simple point types.
 */
object Points {

    /**
     * Point with double coordinates that may be changed in place.
     */
    class PointD(
        @JvmField var x: Double = 0.0,
        @JvmField var y: Double = 0.0
    ) {
        override fun toString(): String = "PointD($x, $y)"
    }
}
