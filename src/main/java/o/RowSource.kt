package o

/**
 * A row of a layer's data table as read from its table: the row's id and the values of its
 * columns in column order, null where a column holds no value.
 */
interface RowSource {

    val rowId: Long

    val values: List<Any?>
}
