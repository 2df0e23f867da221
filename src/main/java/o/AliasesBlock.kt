/*
 * Passes an AliasBlock, which takes an index and a capability, to parent.customAction to write the
 * alias entries.
 */
package o

/**
 * Расчет раздела псевдонимов объектного класса
 */
internal class AliasesBlock(private val parent: WriteAbortedException, private val node: NodeExtractor) : Function0<Unit> {
    override fun invoke() {
        write()
    }

    fun write() {
        parent.customAction(AliasBlock(node))
    }
}
