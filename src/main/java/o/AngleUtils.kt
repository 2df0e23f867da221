package o

/**
 * Conversions of angles.
 */
object AngleUtils {

    /** The angle [radians] in degrees. */
    fun toDegrees(radians: Float): Float = Math.toDegrees(radians.toDouble()).toFloat()

    /**
     * The angle [angle] in degrees (converted from radians if [radians]), brought into 0..360 if
     * [positive], else into -180..180.
     */
    @JvmStatic
    fun normalize(angle: Double, radians: Boolean, positive: Boolean): Double {
        var deg = (if (radians) Math.toDegrees(angle) else angle) % 360.0
        if (deg < 0.0) deg += 360.0
        if (!positive && deg > 180.0) deg -= 360.0
        return deg
    }
}
