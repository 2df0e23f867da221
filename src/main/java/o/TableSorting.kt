package o

/**
 * The sort of a layer's data table: its current [SortState], unsorted (no column, ascending)
 * until one is set.
 */
class TableSorting(private var state: SortState = SortState("", SortOrder.Direction.ASC)) {

    /** The current sort. */
    fun value(): SortState = state

    /** Replaces the current sort by [newState]. */
    fun set(newState: SortState) {
        state = newState
    }

    /** Sort by the column of id [columnId] (blank: unsorted) in the direction [order]. */
    data class SortState(private val columnId: String, private val order: SortOrder.Direction) {

        fun columnId(): String = columnId

        fun order(): SortOrder.Direction = order
    }
}
