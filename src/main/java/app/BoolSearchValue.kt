package app

import o.FilterValue

/**
 * The value of a yes/no column's search ([BoolSearchPanel]): whether the column must be true or
 * false. Written for the data table's search dialog (o.FilterDialog).
 */
class BoolSearchValue(val state: State) : FilterValue {

    enum class State {
        IS_TRUE,
        IS_FALSE
    }
}
