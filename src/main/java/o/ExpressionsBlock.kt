package o

/**
 * Расчет раздела ограничений поля объектного класса
 */
internal class ExpressionsBlock(private val parent: WriteAbortedException, private val node: NodeExtractor) : Function0<Unit> {
    override fun invoke() {
        write()
    }

    fun write() {
        // ExpressionBlock is handed to customAction as a callback taking an index and a
        // capability.
        parent.customAction(ExpressionBlock(node))
    }
}
