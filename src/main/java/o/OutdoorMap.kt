/*
 * Sets up a single worldwide outdoor tile map that accepts only id 72; any other id throws during
 * construction. The first init block takes the scale from the map controller's default. The second
 * block then fills the display metadata and points both the primary and secondary sources at one
 * tile URL template.
 */
package o

class OutdoorMap(id: Int) : OnlineMapProvider(id) {

    init { scale = MapController.defaultScale() }

    init {
        when (id) {
            72 -> {
                // basic information
                _visibility = Visibility.VISIBLE
                _minZoom = 10
                _maxZoom = 23
                _groupName = "4UMaps"
                _name = "Outdoor"
                _attribution = "Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a>" +
                        "<a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"

                // regional information
                _sortOrder = -80
                _countries = arrayOf("World")
                _languages = intArrayOf(3, 2)

                // image
                _imageName = "osm_reg_4umaps.jpg"

                // description
                _description = "Outdoor, hike and mountainbike map<br /><br /><a " +
                        "href=\"http://www.4umaps.eu/\">Webpage</a>"
            }
            else -> {
                throw IllegalArgumentException("Unsupported map: $id")
            }
        }

        // set download url
        val url = "https://tileserver.4umaps.com/{z}/{x}/{y}.png"
        primary.setUrl(url, "{z}-8")
        secondary.setUrl(url, "{z}-8")
        // Only the secondary source gets a cache time here; the primary keeps whatever it already
        // had.
        secondary.cacheTime = 5000
    }
}
