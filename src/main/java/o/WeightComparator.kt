/*
 * Orders sortable items by their weight() values in ascending order.
 */
package o

import java.util.Comparator

class WeightComparator<T> : Comparator<SortableItem<T>> {
    override fun compare(o1: SortableItem<T>, o2: SortableItem<T>): Int = compareValues(
            o1.weight(),
            o2.weight()
    )
}
