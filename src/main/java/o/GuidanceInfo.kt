package o

/**
 * What guidance tells about its target at the moment: how far it is, in which direction, and a
 * text about it.
 */
interface GuidanceInfo {

    /**
     * Distance to the target, in metres.
     */
    fun distance(): Double

    /**
     * Bearing to the target, in degrees from north.
     */
    fun bearing(): Float

    /**
     * Text about the target (its name or the next instruction).
     */
    fun text(): CharSequence
}
