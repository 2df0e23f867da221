package o

/**
 * Heart rate values of the sensor settings, in beats per minute.
 */
object HeartRates {

    /** The value of an unset heart rate. */
    const val NOT_SET = -1

    /** The lowest heart rate accepted. */
    const val MIN = 20

    /** The highest heart rate accepted. */
    const val MAX = 250

    /** True for [NOT_SET] and for a heart rate between [MIN] and [MAX]. */
    @JvmStatic
    fun isValid(value: Int): Boolean = value == NOT_SET || value in MIN..MAX
}
