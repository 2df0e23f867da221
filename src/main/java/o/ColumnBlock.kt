/*
 * Writes the attribute columns: first the field columns through parent.customAction with a
 * ColumnWriter, then one fixed hidden actions column with width -1 after them.
 */
package o

/**
 * Расчет столбца атрибутов
 */
internal class ColumnBlock(private val parent: WriteAbortedException, private val node: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {
        parent.customAction(ColumnWriter(node))
        node.read("column", attributes = arrayOf(
                "type" to "actions",
                "width" to "-1",
                "hidden" to "1")
        )
    }
}
