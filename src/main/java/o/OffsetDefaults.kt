package o

/**
 * How a [StartOffset] applies: the default delays the start, so its multiplier is -1 (a fast
 * forward would be +1).
 */
class OffsetDefaults private constructor(private val multiplier: Int) {

    fun multiplier(): Int = multiplier

    companion object {
        /** The default: delay. */
        val instance = OffsetDefaults(-1)
    }
}
