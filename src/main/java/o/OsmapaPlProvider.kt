/*
 * Configures the Polish regional provider for two ids: 575 is visible, while 576 is disabled and
 * names 575 as its baseMapId. Each branch only picks the visibility, title, icon and URL; the
 * shared tail applies the URL, contour tile source, cache time and hillshade. Any other id throws
 * before that tail runs.
 */
package o

class OsmapaPlProvider(id: Int) : OnlineMapProvider(id) {

    init {
        minZoom = 14
        maxZoom = 26
        name = "Osmapa.pl"
        attribution = "Data <a href=\"http://www.openstreetmap.org/\">OpenStreetMap</a>, hosting <a href=\"http://trail.pl/\">TRAIL.PL</a> i <a href=\"http://centuria.pl/\">centuria.pl</a> (<a href=\"http://creativecommons.org/licenses/by-sa/2.0/\">CC-BY-SA 2.0</a>)"
        sortOrder = 200
        continents = arrayOf("Poland")

        // set main single source
        val mainUrl: String
        // Both branches assign mainUrl; the throwing else guarantees it is set before the shared
        // tail uses it.
        when (id) {
            575 -> {
                // classic
                visibility = Visibility.VISIBLE
                title = "Classic"
                zoomLevels = intArrayOf(4, 5)
                icon = "osmapapl_classic.jpg"
                mainUrl = "http://{s}.tile.openstreetmap.pl/osmapa.pl/{z}/{x}/{y}.png"
            }
            576 -> {
                // classic+relief
                visibility = Visibility.DISABLED
                title = "Classic+relief"
                zoomLevels = intArrayOf(4, 5)
                icon = "osmapapl_classic_relief.jpg"
                // Only 576 points at another map id, so 575 must exist for this variant to refer
                // to.
                baseMapId = 575
                mainUrl = "http://tiles2.openpistemap.org/landshaded/{z}/{x}/{y}.png"
            }
            else -> throw IllegalArgumentException("Unsupported map: $id")
        }
        sourceInfo.addUrl(mainUrl, "{z}-8")
        sourceInfo.setTileSource(Defaults.contourTiles())
        overlay.addUrl(mainUrl, "{z}-8")
        overlay.setTileSource(Defaults.contourTiles())
        overlay.cacheTime = 5000
        // Hillshade tiles are attached to both ids, after the overlay setup.
        hillshade = Defaults.hillshadeTiles()
    }
}
