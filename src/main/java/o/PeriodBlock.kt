/*
 * Writes a period element whose body holds the start and end bounds.
 */
package o

internal class PeriodBlock(private val node: NodeExtractor) : Function0<Unit> {
    override fun invoke() {
        write()
    }

    fun write() {
        node.read("period", block = PeriodBoundsBlock(node))
    }
}
