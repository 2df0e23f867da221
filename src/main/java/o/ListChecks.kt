package o

/**
 * Checks of lists.
 */
object ListChecks {

    /** True when [list] is not null and holds at least one item. */
    @JvmStatic
    fun hasItems(list: Collection<*>?): Boolean = list != null && list.isNotEmpty()
}
