/*
 * Configures the German style street map provider, id 70. Its name and regions come from Defaults,
 * not literals. The branch sets the same tile URL and overlay tile source on sourceInfo and
 * overlay, and any other id throws.
 */
package o

class OpenStreetMapGermanProvider(id: Int) : OnlineMapProvider(id) {

    init {
        minZoom = 8
        maxZoom = 26
        name = Defaults.attribution()
        attribution = "Data <a href=\"http://www.openstreetmap.org/\">\u00A9 OpenStreetMap contributors</a><a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
        // A sortOrder of -90, shared with the topo provider, is the lowest in these files.
        sortOrder = -90
        continents = Defaults.regions()
        when (id) {
            70 -> {
                title = "German style"
                zoomLevels = intArrayOf(5)
                icon = "osm_reg_german_style.png"
                sourceInfo.addUrl("http://{s}.tile.openstreetmap.de/tiles/osmde/{z}/{x}/{y}.png", "{z}-8")
                sourceInfo.setTileSource(Defaults.overlayTiles())
                overlay.addUrl("http://{s}.tile.openstreetmap.de/tiles/osmde/{z}/{x}/{y}.png", "{z}-8")
                overlay.setTileSource(Defaults.overlayTiles())
                // The cache time of 0 matches the sea overlay provider.
                overlay.cacheTime = 0
            }
            else -> throw IllegalArgumentException("Unsupported map: $id")
        }
    }
}
