package o

/**
 * Helper functions to deal with arrays.
 */
@Suppress("NOTHING_TO_INLINE")
object ArrayHelpers {
    @JvmField
    val emptyInts = IntArray(0)
    @JvmField
    val emptyObjects = arrayOfNulls<Any>(0)
    @JvmStatic
    fun binarySearch(array: IntArray, size: Int, key: Int): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // ushr binds looser than +, so this is (lo + hi) ushr 1. The unsigned shift keeps mid
            // valid even if the sum overflows.
            val mid = lo + hi ushr 1
            val midVal = array[mid]
            when {
                midVal < key -> lo = mid + 1
                midVal > key -> hi = mid - 1
                else -> return mid // value found
            }
        }
        // For a miss this returns -(insertion point) - 1. For example, key 5 in [1, 3, 7] gives
        // -3.
        return lo.inv() // value not present
    }


    @JvmField
    val EMPTY_INTS = IntArray(0)
    @JvmField
    val EMPTY_LONGS = LongArray(0)
    @JvmField
    val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

    /**
     * Returns an ideal array size for arrays containing element of the given size.
     * @param requestedSize number of int elements needed.
     * @return the ideal number of elements.
     */
    @JvmStatic
    fun idealIntArraySize(requestedSize: Int): Int {
        // Sizes in bytes then converts back. For example, 10 ints is 40 bytes, which rounds up to
        // 52 (64 - 12), giving 13 ints. A request of 0 gives 1.
        return idealByteArraySize(requestedSize * 4) / 4
    }

    /**
     * Returns an ideal array size for arrays containing element of the given size.
     * @param requestedSize number of long elements needed.
     * @return the ideal number of elements.
     */
    @JvmStatic
    fun idealLongArraySize(requestedSize: Int): Int {
        // For example, 10 longs is 80 bytes, which rounds up to 116 (128 - 12), and 116 / 8 gives
        // 14 longs.
        return idealByteArraySize(requestedSize * 8) / 8
    }

    /**
     * Returns an ideal array size for arrays containing element of the given size.
     * @param requestedSize number of bytes needed.
     * @return the ideal allocation size, in bytes.
     */
    @JvmStatic
    fun idealByteArraySize(requestedSize: Int): Int {
        // Candidates are 2^i - 12 for i from 4 to 31, so the smallest result is 4 bytes. For i =
        // 31, Int arithmetic wraps to 2147483636.
        for (i in 4..31) {
            if (requestedSize <= (1 shl i) - 12) {
                return (1 shl i) - 12
            }
        }
        // Requests above every candidate are returned unchanged.
        return requestedSize
    }

    /**
     * @param a
     * @param b
     * @return `true` if a and b are both `null` or are equal via `a.equals(b)`, `false` otherwise
     */
    @JvmStatic
    inline fun objectsEqual(a: Any?, b: Any?): Boolean = a == b

    /**
     * Perform a binary search for `value` in `array`, which is in ascending order. If the
     * value is found, its index is returned. Otherwise, the bitwise inverse of the index where it
     * should be inserted is returned. The `array` may contain trailing garbage (i.e. data not
     * relevant to the search).
     *
     * Note: If the value is found, there is no guarantee that it is the first instance which is
     * found.
     */
    @JvmStatic
    fun binarySearchInts(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        // Only the first `size` entries are searched, so anything after them is ignored.
        var hi = size - 1
        while (lo <= hi) {
            // `ushr` binds looser than `+`, so this is (lo + hi) ushr 1. The unsigned shift keeps
            // mid correct even if the sum overflows Int.
            val mid = lo + hi ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid  // value found
            }
        }
        // inv() gives -(lo + 1), which is negative even for insertion point 0. For example,
        // searching 5 in [1, 3, 7] returns -3, and inv() restores 2.
        return lo.inv()  // value not present
    }

    /**
     * @see binarySearchInts
     */
    @JvmStatic
    fun binarySearchLongs(array: LongArray, size: Int, value: Long): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // Same midpoint rule as binarySearchInts.
            val mid = lo + hi ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid      // value found
            }
        }
        return lo.inv()  // value not present
    }
}
