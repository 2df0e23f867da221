/*
 * Builds the disabled OpenStreetMap-based piste overlay. Ids 14 and 15 get identical settings, and
 * any other id throws after the common fields are set.
 */
package o

class OpenPisteMap(mapId: Int) : OnlineMapProvider(mapId) {
  init {
    visibility = OnlineMapProvider.Visibility.DISABLED
    minZoom = 8
    maxZoom = 26
    provider = MapTypes.Companion.openStreetMap()
    title = "OpenPiste"
    copyright =
        "Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a>" +
            "<a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
    layerId = -100
    setCountries(*MapTypes.Companion.openStreetMapTerms())
    setLayerIds(9)
    when (mapId) {
        // Both accepted ids share every setting above, so nothing is chosen per id.
        14, 15 -> {}
      else -> throw IllegalArgumentException("Unsupported map: $mapId")
    }
  }
}
