package o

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
}
