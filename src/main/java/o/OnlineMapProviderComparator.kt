package o

import java.util.Comparator

class OnlineMapProviderComparator<T> : Comparator<OnlineMapProvider> {
    override fun compare(p0: OnlineMapProvider, p1: OnlineMapProvider): Int {
        // Sorts by ascending sortOrder, and equal orders compare as 0.
        return compareValues(p0.sortOrder(), p1.sortOrder())
    }
}
