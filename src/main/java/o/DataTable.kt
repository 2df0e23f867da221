package o

/**
 * A layer's data table as its sort dialog ([SortDialog]) sees it: its columns and its sort.
 */
interface DataTable {

    /** The table's columns, in the order shown. */
    fun columns(): List<TableColumn>

    /** The table's sort. */
    fun sortState(): TableSorting

    /** Sorts the table by [state]. */
    fun setSortState(state: TableSorting.SortState)
}
