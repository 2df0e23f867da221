/*
 * Emits a spatialite node through node.element instead of node.read.
 */
package o

/**
 * Расчет узла spatialite
 */
internal class SpatialiteBlock(private val node: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {
        node.element("spatialite")
    }
}
