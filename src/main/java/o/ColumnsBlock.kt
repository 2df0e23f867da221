/*
 * Opens a columns element whose body is a ColumnBlock sharing the same node and parent.
 */
package o

/**
 * Расчет столбцов атрибутов
 */
internal class ColumnsBlock(private val node: NodeExtractor, private val parent: WriteAbortedException) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {
        node.read("columns", block = ColumnBlock(parent, node))
    }
}
