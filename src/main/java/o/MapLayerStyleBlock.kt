/*
 * Writes a single map-layer-style entry named default, with no body.
 */
package o

/**
 * Расчет стиля слоя
 */
internal class MapLayerStyleBlock(private val node: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {
        node.read("map-layer-style", attributes = arrayOf("name" to "default"))
    }
}
