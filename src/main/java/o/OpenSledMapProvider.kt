/*
 * Configures the single sled trail provider, id 901, as visible across the World region. Shared
 * metadata is set before the id check, and any other id throws. The one tile URL is added to both
 * sourceInfo and overlay.
 */
package o

class OpenSledMapProvider(id: Int) : OnlineMapProvider(id) {

    init {
        visibility = Visibility.VISIBLE
        minZoom = 8
        maxZoom = 24
        name = "OpenSledMap.org"
        attribution = "Map data (c) OpenStreetMap, rendered by OpenSledMap.org"
        sortOrder = 440
        continents = arrayOf("World")
        zoomLevels = intArrayOf(2, 5)
        // Only 901 is accepted, so the description, URL, opacity and cache settings exist only
        // inside that branch.
        when (id) {
            901 -> {
                title = "OpenSledMap"
                icon = "osm_opensledmap_opensledmap.jpg"
                description = "OpenSledMap is a free map of snowmobile trails, snowmobile and other related materials.<br />" +
                        "<br />" +
                        "OpenSledMap based on map data from OpenStreetMap, and you are welcome to contribute by adding your own snowmobile trails.<br />" +
                        "<br />" +
                        "OpenSledMap is a project run entirely on a voluntary basis."
                sourceInfo.addUrl("http://tiles.opensledmap.se/{z}/{x}/{y}.png", "{z}-8")
                // Opacity is set on sourceInfo alone, and no tile source is set on either target.
                sourceInfo.opacity = 5
                overlay.addUrl("http://tiles.opensledmap.se/{z}/{x}/{y}.png", "{z}-8")
                // The overlay cache time of 50000 is ten times the 5000 used by the topo and
                // osmapa providers.
                overlay.cacheTime = 50000
            }
            else -> throw IllegalArgumentException("Unsupported provider: $id")
        }
    }
}
