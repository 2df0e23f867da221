/*
 * Defines two tile layers for Sweden, selected by id 725 or 726. The shared metadata (visibility,
 * group, attribution, region, description) is set before the id switch, so both variants carry it.
 * Each branch then sets the zoom range, name, secondary cache time, preview image and its own tile
 * URL. That URL is applied to both the primary and secondary sources.
 */
package o

class SkoterlederMap(id: Int) : OnlineMapProvider(id) {

    init {
        _visibility = Visibility.VISIBLE

        // groups
        _groupName = "Skoterleder.org"

        // attribution
        _attribution = ("Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a>" +
                "<a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>")

        // regional information
        _sortOrder = 260
        _countries = arrayOf("Sweden")
        _languages = intArrayOf(5, 9)

        // description
        _description = "<a href=\"http://skoterleder.org/\">http://skoterleder.org</a>"

        val url: String
        when (id) {
            725 -> {
                _minZoom = 13
                _maxZoom = 22
                _name = "Classic"
                secondary.cacheTime = 5000
                _imageName = "osm_reg_skoterleder_classic.jpg"

                // set primary servers
                url = "http://tiles.skoterleder.org/tiles/{z}/{x}/{y}.png"
            }
            726 -> {
                _minZoom = 12
                _maxZoom = 25
                _name = "OSM Classic"

                // The secondary cache time is 0 here, against 5000 for id 725.
                secondary.cacheTime = 0

                // Only id 726 links to a parent map, id 10; id 725 sets no parent.
                _parentId = 10
                _imageName = "osm_reg_skoterleder_osm_classic.jpg"

                // set primary server
                url = "http://overl.skoterleder.org/tiles/{z}/{x}/{y}.png"
            }
            else -> {
                // Unknown ids throw before any URL is set, so no source is left half-configured.
                throw IllegalArgumentException("Unsupported provider: $id")
            }
        }

        // set both primary and secondary urls
        primary.setUrl(url, "{z}-8")
        secondary.setUrl(url, "{z}-8")
    }
}
