package o

/**
 * Range of heart rates (beats per minute) that a sensor can really measure; other values are
 * read errors.
 */
object HeartRateLimits {

    /** True for a rate above 0 and below 300 bpm. */
    @JvmStatic
    fun isValid(bpm: Int): Boolean = bpm in 1 until 300
}
