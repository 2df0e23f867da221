/*
 * Object filter that matches only the layer instance it was built with; it never reports itself
 * empty and applies nothing.
 */
package o

class MapObjectFilter(
    private val item: MapItemLayer
) : ObjectFilter() {

    /**
     * Reference identity, so an equal but distinct layer does not match.
     */
    override fun matches(layer: MapItemLayer): Boolean = layer === item

    override fun isEmpty(): Boolean = false

    override fun apply(layer: MapItemLayer, options: ViewportTransform) {
        // nothing to apply
    }
}
