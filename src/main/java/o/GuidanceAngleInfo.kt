package o

/**
 * Guidance to a target in a straight line ("as the crow flies"), with the difference of altitude
 * to it.
 * @param angle altitude of the target less the current altitude, in metres; NaN when unknown
 */
class GuidanceAngleInfo(
    private val distance: Double,
    private val bearing: Float,
    private val angle: Double,
    private val text: CharSequence
) : GuidanceInfo {

    override fun distance(): Double = distance

    override fun bearing(): Float = bearing

    override fun text(): CharSequence = text

    /**
     * Difference of altitude to the target, in metres; NaN when unknown.
     */
    fun angle(): Double = angle
}
