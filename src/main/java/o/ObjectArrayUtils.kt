package o

/**
 * Helpers for arrays.
 */
object ObjectArrayUtils {

    /** The last element of [array] (which must not be empty). */
    @JvmStatic
    fun <T> lastElement(array: Array<T>): T = array[array.size - 1]

    /** The first element of [array], null when it is empty. */
    @JvmStatic
    fun <T> firstOrNull(array: Array<T>): T? = array.firstOrNull()

    /** The elements of [array] as a list. */
    @JvmStatic
    fun <T> toArray(array: Array<T>): List<T> = array.toList()
}
