/*
 * Configures the Hungarian Turistautak maps, Classic (525) or Relief (526). The when branch only
 * chooses the variant, icon, URL and tile source, holding them in definitely assigned vals. The
 * code after it applies that URL and source to both layers in the same way, with a secondary
 * timeout of 5000.
 */
package o

class TuristautakProvider(itemMapId: Int) : MapCreator(itemMapId) {
    init {
        visibility = Visibility.VISIBLE
        minZoom = 15
        maxZoom = 25
        name = "Turistautak"
        copyright = "Map Data <a href=\"http://turistautak.hu/\">Turistautak</a>"
        providerId = 210
        countries = arrayOf("Hungary")
        layers = intArrayOf(2)

        val mainUrl: String
        val tileSource: TileSource?

        when (itemMapId) {
            525 -> {
                variant = "Classic"
                tileSource = MapTypes.turistautakTileSource()
                icon = "turaterkep_classic.png"
                mainUrl = "http://{s}.map.turistautak.hu/tiles/turistautak/{z}/{x}/{y}.png"
            }
            526 -> {
                variant = "Relief"
                // Relief overrides mapId with the Classic id, 525, and, unlike Classic, passes a
                // null tile source to both layers.
                mapId = 525
                mainUrl = "http://map.turistautak.hu/tiles/shading/{z}/{x}/{y}.png"
                icon = "turaterkep_relief.png"
                tileSource = null
            }
            else -> throw IllegalArgumentException("Unsupported provider: $itemMapId")
        }

        mainLayer.setUrl(mainUrl, "{z}-8")
        mainLayer.setTileSource(tileSource)

        secondaryLayer.setUrl(mainUrl, "{z}-8")
        secondaryLayer.timeout = 5000
        secondaryLayer.setTileSource(tileSource)
    }
}
