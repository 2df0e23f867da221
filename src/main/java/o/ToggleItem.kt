package o

/**
 * Row of a filter list that can also match the rows without a value: with [includeNull] on,
 * the filter built from it ([SqlFilterBuilder]) also takes the rows whose column is null.
 */
open class ToggleItem @JvmOverloads constructor(
    id: Long,
    var includeNull: Boolean = false
) : ListItem(id)
