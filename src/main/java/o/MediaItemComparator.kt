/*
 * Orders items by the position of their id in ids. Ids not in ids give -1 and sort first.
 */
package o

import java.util.Comparator

class MediaItemComparator<T>(private val ids: LongArray) : Comparator<SortableItem<T>> {
    override fun compare(o1: SortableItem<T>, o2: SortableItem<T>): Int = compareValues(
            ids.indexOf(o1.id),
            ids.indexOf(o2.id)
    )
}
