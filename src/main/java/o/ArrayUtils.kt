package o

/** Arrays of numbers changed as lists: a changed copy is returned. */
object ArrayUtils {

    /** Copy of [array] with [value] put at [index]. */
    @JvmStatic
    fun insert(index: Int, array: DoubleArray, value: Double): DoubleArray =
        array.toMutableList().apply { add(index, value) }.toDoubleArray()

    /** Index of the first [value] in [array], -1 when it has none. */
    @JvmStatic
    fun indexOf(array: DoubleArray, value: Double): Int = array.indexOfFirst { it == value }

    /** Copy of [array] without its item at [index]. */
    @JvmStatic
    fun remove(array: DoubleArray, index: Int): DoubleArray =
        array.toMutableList().apply { removeAt(index) }.toDoubleArray()
}
