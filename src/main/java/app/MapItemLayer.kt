package app

/**
 * Map item of a data layer: what the map draws for [layer], whose features [source] holds.
 */
class MapItemLayer(val source: TableSource, val layer: LayerDb) {

    /** Bounding box of the layer's features (two corners), null when it has none. */
    fun getBounds(): Array<o.Location2>? = source.loadLocations(layer)

    override fun toString(): String = "MapItemLayer(${layer.getId()})"
}
