package o

/** Sorting of folder lists. */
object KeySorter {

    /** The items ordered by the text [key] gives, ignoring case. */
    @JvmStatic
    fun <T> sortBy(list: List<T>, key: (T) -> String): List<T> =
        list.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, key))
}
