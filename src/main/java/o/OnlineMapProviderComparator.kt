/*
 * Orders online map providers by ascending sortOrder using compareValues; the type parameter T is
 * not used.
 */
package o

import java.util.Comparator

class OnlineMapProviderComparator<T> : Comparator<OnlineMapProvider> {
    override fun compare(first: OnlineMapProvider, second: OnlineMapProvider): Int {
        return compareValues(first.sortOrder(), second.sortOrder())
    }
}
