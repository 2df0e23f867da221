/*
 * Provides a shared natural-order comparator and a null-tolerant comparison in which null sorts
 * before any non-null value.
 */
package o

object Comparables {

    @JvmStatic
    fun <T:Comparable<T>> naturalOrder():Comparator<T> = NaturalOrder as Comparator<T>

    @JvmStatic
    fun <T:Comparable<*>> compare(a:T?,b:T?):Int {
        // Two nulls give 0 here.
        if (a===b) {
            return 0
        } else if (a==null) {
            return -1
        } else if (b==null) {
            return 1
        } else {
            @Suppress("UNCHECKED_CAST")
            return (a as Comparable<T>).compareTo(b as T)
        }
    }
}
