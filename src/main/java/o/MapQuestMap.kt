/*
 * Sets up a disabled MapQuest online map for one of four map ids, where the id picks the layer
 * name, the types and the tile URL template. The chosen URL then goes to both the tile layer and
 * the sub layer, and servers 1 to 4 fill its {s}. An unknown id throws IllegalArgumentException
 * before either layer is touched.
 */
package o

class MapQuestMap(mapId: Int) : OnlineMapProvider(mapId) {
    init {
        setVisibility(Visibility.DISABLED)
        minZoom = 8
        maxZoom = 26
        name = "MapQuest"
        attribution =
            "\u00a92011 <a href=\"http://www.mapquest.com/\">MapQuest</a> - Portions \u00a92011, i-cubed"

        // The when yields the URL, and each branch also sets layer fields as a side effect.
        val mapUrl: String = when (mapId) {
            450 -> {
                layerName = "Classic"
                // road, city
                types = intArrayOf(5, 4)

                "http://ttiles0{s}.mqcdn.com/tiles/1.0.0/vx/map/{z}/{x}/{y}.png"
            }
            451 -> {
                layerName = "Satellite"
                // photo
                types = intArrayOf(8)

                "http://ttiles0{s}.mqcdn.com/tiles/1.0.0/vx/sat/{z}/{x}/{y}.png"
            }
            452 -> {
                layerName = "Hybrid"
                // photo
                types = intArrayOf(8)
                // The hybrid layer names the satellite map, 451, as its base.
                baseMapId = 451

                "http://ttiles0{s}.mqcdn.com/tiles/1.0.0/vx/hyb/{z}/{x}/{y}.png"
            }
            453 -> {
                layerName = "Classic (Open)"
                // road, city
                types = intArrayOf(5, 4)

                "http://otile{s}.mqcdn.com/tiles/1.0.0/map/{z}/{x}/{y}.png"
            }
            else -> throw IllegalArgumentException("Unsupported map: $mapId")
        }

        // Given the "{z}-8" rule, the minZoom of 8 requests URL zoom 0.
        tileLayer().setUrl(mapUrl, "{z}-8")
        tileLayer().tileSource = MapTypes.subdomains1to4

        subLayer().setUrl(mapUrl, "{z}-8")
        subLayer().tileSource = MapTypes.subdomains1to4
    }
}
