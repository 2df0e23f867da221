package app

import kotlin.math.sqrt

/**
 * A two-dimensional position represented in pixels.
 *
 * Offset can be treated as either a point or a vector from the origin.  Generally speaking, the
 * interpretation can be chosen with the following heuristic:
 *
 *  * If the value is to be added to another Offset, it is being treated as a vector.
 *  * If subtracting two Offset values produces the value, then they are being treated as
 *    points and the result is a vector.
 *  * If only one Offset value is involved, it can be useful to imagine one of the above
 *    as an implicit operand.  If the operand is being treated as a point, then it is
 *    implicitly a vector from the origin, and if it is being treated as a vector, then it
 *    is implicitly a point, and the other operand is a vector from that point.
 */
@JvmInline
value class Offset internal constructor(@PublishedApi internal val packedValue: Long) {
    /**
     * The x component of the offset.
     */
    val x: Float
        get() {
            // Unspecified is matched on the packed bits, because NaN never equals NaN as a float.
            // Reading x or y of Unspecified throws IllegalStateException.
            check(packedValue != Unspecified.packedValue) { "Offset is unspecified" }
            // x is stored in the upper 32 bits
            return Float.fromBits((packedValue shr 32).toInt())
        }

    /**
     * The y component of the offset.
     */
    val y: Float
        get() {
            // Same guard as x: the lower 32 bits are read only when the offset is specified.
            check(packedValue != Unspecified.packedValue) { "Offset is unspecified" }
            // y is stored in the lower 32 bits
            return Float.fromBits(packedValue.toInt())
        }

    /**
     * Returns the x component of the offset.
     *
     * This function is intended to be used with destructuring syntax.
     */
    inline operator fun component1(): Float = x

    /**
     * Returns the y component of the offset.
     *
     * This function is intended to be used with destructuring syntax.
     */
    inline operator fun component2(): Float = y

    /**
     * Returns a copy of this Offset instance optionally overriding the
     * x or y parameter
     */
    fun copy(x: Float = this.x, y: Float = this.y) = Offset(x, y)

    /**
     * Zero, Unspecified and Infinite are distinct packed values. Only Unspecified fails the
     * isSpecified check.
     */
    companion object {
        /**
         * A point that represents the origin, which is the top-left corner, when
         * describing the Rect and RRect classes.
         *
         * This is the same as the zero offset.
         */
        val Zero: Offset = Offset(0.0f, 0.0f)

        /**
         * A point that represents uninitialized Offset attributes.
         */
        val Unspecified: Offset = Offset(
            Float.NaN,
            Float.NaN
        )

        /**
         * A point that represents an Offset representing infinity in both
         * the vertical and horizontal direction.
         */
        val Infinite: Offset = Offset(
            Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY
        )
    }

    /**
     * Returns `true` if neither component is [Float.NaN], otherwise throws [IllegalStateException].
     */
    fun isValid(): Boolean {
        // Never returns false. An offset containing NaN throws here, and Unspecified already
        // throws when x is read.
        check(!x.isNaN() && !y.isNaN()) { "Offset argument contained a NaN value." }
        return true
    }

    /**
     * The distance from the origin to the point.
     */
    val distance: Float
        get() = sqrt(x * x + y * y)

    /**
     * The square of the distance from the origin to the point.
     *
     * When the absolute value of the offset isn't required, using the square
     * of the distance can be much faster to compute than the [distance], as
     * the (expensive) square root operation can be avoided.
     */
    val distanceSquared: Float
        get() = x * x + y * y

    /**
     * Returns a new offset with the x component scaled by [other]
     * and the y component scaled by [other].
     */
    operator fun times(other: Float) = Offset(x * other, y * other)

    /**
     * Returns a new offset with the x component divided by [other]
     * and the y component divided by [other].
     */
    operator fun div(other: Float) = Offset(x / other, y / other)

    /**
     * Returns this offset with [other] subtracted from the x component and [other]
     * subtracted from the y component.
     */
    operator fun minus(other: Offset) = Offset(x - other.x, y - other.y)

    /**
     * Returns this offset with [other] added to x component and [other] added to
     * the y component.
     */
    operator fun plus(other: Offset) = Offset(x + other.x, y + other.y)

    /**
     * Returns this offset with the x component negated and the y component negated.
     */
    operator fun unaryMinus() = Offset(-x, -y)

    /**
     * Checks isSpecified first, because reading x or y of Unspecified would throw. An offset with
     * only one NaN component counts as specified and prints its components.
     */
    override fun toString(): String =
        if (isSpecified) {
            "Offset(${x.toStringAsFixed(1)}, ${y.toStringAsFixed(1)})"
        } else {
            "Offset.Unspecified"
        }
}

/**
 * Returns whether this [Offset] is not [Offset.Unspecified].
 */
val Offset.isSpecified: Boolean get() = packedValue != Offset.Unspecified.packedValue

/**
 * Constructs an [Offset] from two [Float] values.
 */
fun Offset(x: Float, y: Float): Offset = Offset(packFloats(x, y))
