/*
 * Builds a table row model from a RowSource, keeping its row id and turning each value, in order,
 * into a string, with null becoming an empty string.
 */
package o

internal data class LayerDataTableRowModel(val rowId: Long, val rowData: List<String>) {

    companion object {

        fun fromRow(rowSource: RowSource): LayerDataTableRowModel {
            val rowId = rowSource.rowId
            val values = mutableListOf<String>()
            rowSource.values.forEach { col ->
                val serialisedCol: String = col?.toString() ?: ""
                values += serialisedCol
            }
            return LayerDataTableRowModel(rowId, values)
        }
    }
}
