/*
 * Sets up the visible OpenStreetMap transport map, id 17, covering the world under the OSM "other"
 * group name. Its tile and sub layers share one URL; any other id throws.
 */
package o

class OsmMap(mapId: Int) : OnlineMapProvider(mapId) {
    init {
        setVisibility(Visibility.VISIBLE)
        minZoom = 8
        maxZoom = 26

        name = MapTypes.otherName
        attribution =
            "Data <a href=\"http://www.openstreetmap.org/\">\u00a9 OpenStreetMap contributors</a>" +
                    "<a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
        providerId = -90

        countries = MapTypes.worldCountries

        val mapUrl: String
        when (mapId) {
            17 -> {
                layerName = "ÖPNVKarte"
                // transport
                types = intArrayOf(6)
                icon = "osm_reg_opnv_karte.png"

                mapUrl = "http://tile.memomaps.de/tilegen/{z}/{x}/{y}.png"
            }
            else -> throw IllegalArgumentException("Unsupported map: $mapId")
        }

        tileLayer().setUrl(mapUrl, "{z}-8")
        subLayer().setUrl(mapUrl, "{z}-8")
        // Unlike the other providers' sub layers, which get nonzero timeouts, this one is set to
        // 0.
        subLayer().timeout = 0
    }
}
