/*
 * Colors raw tile values by bucketing them into a palette loaded from the given path.
 */
package o

/**
 * Shaded tile layer coloring values by a palette
 */
class PaletteTileLayer(zoomSql: Int, tileSizeX: Int, tileSizeY: Int, palette: String) :
        ShadedTileLayer(zoomSql, tileSizeX, tileSizeY, 1) {

    private val paintHolder = PaintHolder(PaintHolder.Kind.BASIC).apply {
        configure(50, null)
    }
    /**
     * The non-null assertion makes construction fail if the palette path cannot be loaded.
     */
    private val colors = IndexLookup.load(palette, 255)!!

    override fun paint(): PaintHolder = paintHolder

    override fun colorFor(value: Double): Int {
        return ShadedTileLayer.bucketOf(colors, value)
    }

    /**
     * Values pass through unchanged, so colorFor receives the tile values directly.
     */
    override fun expand(ele: DoubleArray, sca: Double): DoubleArray {
        // nothing to do
        return ele
    }
}
