/*
 * Configures the topographic provider, id 73, as visible with region Europe. Shared metadata comes
 * first, and any other id throws. The one tile URL and the contour tile source are set on both
 * sourceInfo and overlay.
 */
package o

class OpenTopoMapProvider(id: Int) : OnlineMapProvider(id) {

    init {
        visibility = Visibility.VISIBLE
        minZoom = 8
        maxZoom = 23
        name = Defaults.attribution()
        attribution = "Data <a href=\"http://www.openstreetmap.org/\">\u00A9 OpenStreetMap contributors</a><a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
        sortOrder = -90
        continents = arrayOf("Europe")
        when (id) {
            73 -> {
                title = "OpenTopoMap"
                // Unlike most providers here, the zoom levels are set inside the id branch rather
                // than with the shared fields.
                zoomLevels = intArrayOf(1)
                icon = "osm_reg_opentopomap.jpg"
                description = "<a href=\"http://www.opentopomap.org/\">Homepage</a>"
                sourceInfo.addUrl("http://opentopomap.org/{z}/{x}/{y}.png", "{z}-8")
                sourceInfo.setTileSource(Defaults.contourTiles())
                overlay.addUrl("http://opentopomap.org/{z}/{x}/{y}.png", "{z}-8")
                overlay.setTileSource(Defaults.contourTiles())
                // 5000 is the same overlay cache time that the osmapa provider uses.
                overlay.cacheTime = 5000
            }
            else -> throw IllegalArgumentException("Unsupported map: $id")
        }
    }
}
