package o

/**
 * A column of a layer's data table: the id of the attribute it shows and its header label.
 */
interface TableColumn {

    /** Id of the column's attribute; a sort names its column by it. */
    fun id(): String

    /** Header text of the column. */
    fun label(): String

    /** Type of the column's attribute; the search dialog picks its panel by it. */
    fun type(): ColumnType
}
