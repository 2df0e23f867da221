package common

/**
 * Range checks of numbers.
 */
object DoubleChecks {

    /**
     * `true` if [value] lies between [min] and [max], both included.
     */
    @JvmStatic
    fun inRange(value: Int, min: Int, max: Int): Boolean = value in min..max
}
