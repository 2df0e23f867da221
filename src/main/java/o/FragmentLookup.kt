package o

import androidx.compose.foundation.lazy.layout.IntervalList
import androidx.compose.runtime.collection.MutableVector

object FragmentLookup {

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun find(info: MutableVector<*>, i: Int): Int {
        return search(info as MutableVector<IntervalList.Interval<Any?>>, i)
    }

    /**
     * Binary search over the entries of [info] by their [IntervalList.Interval.startIndex]: returns the index
     * of the entry with the given [key], or of the entry whose key range contains it.
     */
    private fun <T> search(info: MutableVector<IntervalList.Interval<T>>, key: Int): Int {
        // Entries must be sorted by ascending key. On an empty list end is -1, the loop is skipped
        // and 0 is returned.
        var index = 0
        var end = info.size - 1
        while (index < end) {
            val mid = index + (end - index) / 2
            val midEntry = info[mid] as IntervalList.Interval<*>
            val midKey = midEntry.startIndex
            when {
                midKey == key ->
                    return mid

                midKey < key -> {
                    index = mid + 1
                    // mid is below end here, so mid + 1 stays within the list.
                    val next = info[index] as IntervalList.Interval<*>
                    val nextKey = next.startIndex
                    // Check whether the next value is the one we are looking for
                    if (key < nextKey) return mid
                }

                else -> end = mid - 1
            }
        }
        // Without an exact match the range holder is returned. For example, with keys 0, 10, 20
        // and key 15: mid is 1 and the next key 20 exceeds 15, so 1 is returned.
        return index
    }
}
