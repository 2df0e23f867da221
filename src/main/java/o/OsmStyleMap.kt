/*
 * Builds one of two raster tile maps, chosen by id. Id 10 is the standard visible OpenStreetMap
 * style. Id 67 is a street-level map for one country with its own zoom range and attribution. Each
 * branch picks the tile URL, and the code after the when registers it once for both.
 */
package o

class OsmStyleMap(mapId: Int) : OnlineMapProvider(mapId) {

  init {
    // Both ids share these layer ids, set before the id check.
    setLayerIds(4, 5)
    // Assigned in every accepted branch, so it is always defined when registered below.
    val url: String
    when (mapId) {
        10 -> {
        visibility = OnlineMapProvider.Visibility.VISIBLE
        minZoom = 8
        maxZoom = 26
        provider = MapTypes.Companion.openStreetMap()
        title = "Classic"
        copyright =
            "Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a>" +
                "<a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
        url = "https://tile.openstreetmap.org/{z}/{x}/{y}.png"
        layerId = -99
        setCountries(*MapTypes.Companion.openStreetMapTerms())
        setImage("osm_classic.png")
        description =
            "<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>"
        mapType = MapTypes.Companion.xyzTiles()
        tileUrls.spacing = 1
        tileLoader.timeout = 0
      }
        67 -> {
        // This branch leaves visibility, map type, spacing and timeout unchanged; only id 10 sets
        // them.
        minZoom = 14
        maxZoom = 25
        provider = "Ordnance Survey"
        title = "OS Street View"
        copyright = "Contains OS data © Crown copyright and database right 2016"
        layerId = 130
        setCountries("United Kingdom")
        url = "http://a.os.openstreetmap.org/sv/{z}/{x}/{y}.png"
        setImage("osm_reg_os_streetview.png")
        description =
            "Street-level map, designed to emphasise roads and road-names. Major buildings are shown and annotated.\\n\\n<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>"
      }
      else -> throw IllegalArgumentException("Unsupported map: $mapId")
    }
    // Registering after the when gives both ids the same handling of URL and zoom expression.
    tileUrls.addUrl(url, "{z}-8")
    tileLoader.addUrl(url, "{z}-8")
  }
}
