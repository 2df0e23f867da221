/*
 * Writes one value element with no attributes or body.
 */
package o

/**
 * Расчет значения атрибута
 */
internal class ValueBlock(private val node: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {
        node.read("value")
    }
}
