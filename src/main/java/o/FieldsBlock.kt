/*
 * Passes a FieldBlock, which writes one field element per call, to parent.customAction.
 */
package o

/**
 * Расчет объявления поля
 */
internal class FieldsBlock(private val parent: WriteAbortedException, private val node: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {
        parent.customAction(FieldBlock(node))
    }
}
