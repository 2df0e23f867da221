/*
 * Configures one weather overlay provider chosen by a map type code. Shared zoom range, naming,
 * attribution, sort order and region are set first. A when block then picks the title, icon and
 * overlay tile URL for the given code and throws on any unknown code. Finally the same URL is
 * registered on both sourceInfo and overlay, each with the contour tile source.
 */
package o

class OpenSeaMapProvider(mapType: Int) : OnlineMapProvider(mapType) {

    init {
        minZoom = 12
        maxZoom = 15
        name = "Overlays"
        attribution = "Data <a href=\"http://www.openstreetmap.org/\">\u00A9 OpenStreetMap contributors</a><a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
        sortOrder = 500
        continents = arrayOf("Europe")
        // Every code in this provider uses the single zoom level 11, whatever the range set above.
        zoomLevels = intArrayOf(11)
        // set overlay
        val overlayUrl: String
        // overlayUrl is a val with no initializer, so each branch must assign it; the throwing
        // else lets the compiler prove it is set before use.
        when (mapType) {
            665 -> {
                title = "OpenSeaMap - " + "Wave height"
                icon = "osm_openseamap.png"
                overlayUrl = "http://www.openportguide.org/tiles/actual/significant_wave_height/7/{z}/{x}/{y}.png"
            }
            663 -> {
                title = "OpenSeaMap - " + " Temperature"
                icon = "osm_openseamap.png"
                overlayUrl = "http://www.openportguide.org/tiles/actual/air_temperature/7/{z}/{x}/{y}.png"
            }
            664 -> {
                title = "OpenSeaMap - " + " Precipitation"
                icon = "osm_openseamap.png"
                overlayUrl = "http://www.openportguide.org/tiles/actual/precipitation/7/{z}/{x}/{y}.png"
            }
            662 -> {
                title = "OpenSeaMap - " + " Air Pressure"
                icon = "osm_openseamap.png"
                overlayUrl = "http://www.openportguide.org/tiles/actual/surface_pressure/7/{z}/{x}/{y}.png"
            }
            661 -> {
                title = "OpenSeaMap - " + " Wind"
                icon = "osm_openseamap.png"
                overlayUrl = "http://www.openportguide.org/tiles/actual/wind_vector/7/{z}/{x}/{y}.png"
            }
            else -> throw IllegalArgumentException("Unsupported provider: $mapType")
        }
        sourceInfo.addUrl(overlayUrl, "{z}-8")
        sourceInfo.setTileSource(Defaults.contourTiles())
        // Only sourceInfo gets the blend setting; the overlay gets the URL and tile source but no
        // blend.
        sourceInfo.setBlend(6, true)
        overlay.addUrl(overlayUrl, "{z}-8")
        // A cacheTime of 0 is set for every code, unlike the sled and topo providers, which set
        // positive values.
        overlay.cacheTime = 0
        overlay.setTileSource(Defaults.contourTiles())
    }
}
