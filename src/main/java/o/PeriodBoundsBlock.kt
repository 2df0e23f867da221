/*
 * Body of the period element, which writes start and then end, both without attributes.
 */
package o

internal class PeriodBoundsBlock(private val node: NodeExtractor) : Function0<Unit> {
    override fun invoke() {
        write()
    }

    fun write() {
        node.read("start")
        node.read("end")
    }
}
