/*
 * Emits two actionScope entries through node.read, first with id Feature, then with id Canvas.
 */
package o

/**
 * Расчет областей действий
 */
internal class ActionScopeBlock(private val node: NodeExtractor) : Function0<Unit> {
    override fun invoke() {
        write()
    }

    fun write() {
        node.read("actionScope", attributes = arrayOf("id" to "Feature"))
        node.read("actionScope", attributes = arrayOf("id" to "Canvas"))
    }
}
