/*
 * Body of the crs element; it only calls node.write with no arguments.
 */
package o

/**
 * Расчет блока системы координат
 */
internal class CrsBlock(private val node: NodeExtractor) : Function0<Unit> {
    override fun invoke() {
        write()
    }

    fun write() {
        node.write()
    }
}
