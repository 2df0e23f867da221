package app

/**
 * Where a row of a [BaseItemAdapter] is shown: as the chosen item of the closed spinner or as a
 * row of its drop-down list.
 */
enum class RowState {
    SELECTED,
    DROP_DOWN
}
