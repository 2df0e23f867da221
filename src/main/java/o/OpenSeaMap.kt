/*
 * Builds the visible sea-mark overlay on OpenStreetMap data. It has a zoom range of 8 to 24 and a
 * tile usage policy link as its description. Only id 16 is accepted.
 */
package o

class OpenSeaMap(mapId: Int) : OnlineMapProvider(mapId) {
  init {
    visibility = OnlineMapProvider.Visibility.VISIBLE
    minZoom = 8
    maxZoom = 24
    provider = MapTypes.Companion.openStreetMap()
    copyright =
        "Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a>" +
            "<a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
    layerId = -90
    setCountries(*MapTypes.Companion.openStreetMapTerms())
    when (mapId) {
        16 -> {
        title = "OpenSeaMap"
        setLayerIds(10)
        setImage("osm_openseamap.png")
        description =
            "<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>"
        mapType = MapTypes.Companion.xyzTiles()
        padding = 10
        // The URL list and the tile loader are fed the same pattern, so lookups and downloads
        // match.
        tileUrls.addUrl("http://tiles.openseamap.org/seamark/{z}/{x}/{y}.png", "{z}-8")
        tileLoader.addUrl("http://tiles.openseamap.org/seamark/{z}/{x}/{y}.png", "{z}-8")
      }
      else -> throw IllegalArgumentException("Unsupported map: $mapId")
    }
  }
}
