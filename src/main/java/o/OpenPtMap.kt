/*
 * Builds the disabled public-transport overlay on OpenStreetMap data. Only id 69 is accepted, and
 * it gets the title, image, padding, XYZ map type and one tile URL.
 */
package o

class OpenPtMap(mapId: Int) : OnlineMapProvider(mapId) {
  init {
    visibility = OnlineMapProvider.Visibility.DISABLED
    minZoom = 8
    maxZoom = 26
    provider = MapTypes.Companion.openStreetMap()
    copyright =
        "Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a>" +
            "<a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
    layerId = -90
    setCountries(*MapTypes.Companion.openStreetMapTerms())
    when (mapId) {
      69 -> {
        title = "Open-PT-Map"
        setLayerIds(5, 6)
        setImage("osm_reg_open_pt_map.png")
        padding = 10
        // The URL list and the loader use the same address and zoom expression.
        tileUrls.addUrl("http://www.openptmap.org/tiles/{z}/{x}/{y}.png", "{z}-8")
        tileLoader.addUrl("http://www.openptmap.org/tiles/{z}/{x}/{y}.png", "{z}-8")
        mapType = MapTypes.Companion.xyzTiles()
      }
      else -> throw IllegalArgumentException("Unsupported map: $mapId")
    }
  }
}
