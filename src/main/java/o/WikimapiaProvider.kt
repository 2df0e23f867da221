/*
 * Configures the disabled Wikimapia Map (800) or Hybrid (801) entry; other ids throw. Both layers
 * share one URL and one TileKeySource instance, which derives a key for each tile from its x and
 * y.
 */
package o

class WikimapiaProvider(itemMapId: Int) : MapCreator(itemMapId) {
    // Picks one of 16 tile keys from the tile position
    class TileKeySource internal constructor() : o.TileSource() {
        /**
         * The key index is x mod 4 plus four times y mod 4, giving 0 to 15 for non-negative
         * coordinates. For example, x=5 and y=6 give 1 + 8 = 9, so the result is "i9".
         */
        override fun getTileUrl(x: Int, y: Int, zoom: Int): String {
            return "i${(x % 4) + ((y % 4) shl 2)}"
        }
    }

    init {
        visibility = Visibility.DISABLED
        minZoom = 11
        maxZoom = 29
        name = "Wikimapia"
        copyright = "<a href=\"http://wikimapia.org/#\">Wikimapia CC-BY-SA</a>"
        providerId = 305

        val wikimapiaSource = TileKeySource()
        val mainUrl: String

        when (itemMapId) {
            800 -> { // Wikimapia - Map
                variant = "Map"
                layers = intArrayOf(4, 5)
                icon = "wikimapia_map.jpg"
                mainUrl = "http://{s}.wikimapia.org/?x={x}&y={y}&zoom={z}&type=map"
            }
            801 -> { // Wikimapia - Hybrid
                variant = "Hybrid"
                layers = intArrayOf(11)
                icon = "wikimapia_hybrid.jpg"
                mainUrl = "http://{s}.wikimapia.org/?x={x}&y={y}&zoom={z}&type=hybrid"
            }
            else -> throw IllegalArgumentException("Unsupported provider:$itemMapId")
        }

        mainLayer.setUrl(mainUrl, "{z}-8")
        mainLayer.setTileSource(wikimapiaSource)

        secondaryLayer.setUrl(mainUrl, "{z}-8")
        secondaryLayer.setTileSource(wikimapiaSource)
        secondaryLayer.timeout = 5000
    }
}
