/*
 * Configures an online tile provider for one of four Eniro layers, chosen by the map id passed to
 * the constructor. Ids 90, 91, 92 and 93 each set a title, a top zoom and a tile URL template, and
 * any other id throws IllegalArgumentException, so no instance is built. The shared bottom zoom
 * and the chosen URL then apply to whichever layer was picked.
 */
package o

class EniroMapProvider(mapId: Int) : OnlineMapProvider(mapId) {
    init {
        cacheMode = OnlineMapProvider.CacheMode.DISABLED
        minZoom = 8
        name = "Eniro"
        val url: String
        when (mapId) {
            91 -> {
                maxZoom = 28
                title =
                    "Aerial"
                url =
                    "http://map01.eniro.no/geowebcache/service/tms1.0.0/aerial/{z}/{x}/{y}.jpeg"
            }
            90 -> {
                maxZoom = 25
                title =
                    "Classic"
                url =
                    "http://map01.eniro.no/geowebcache/service/tms1.0.0/map/{z}/{x}/{y}.png"
            }
            92 -> {
                maxZoom = 24
                title =
                    "Nautical"
                url =
                    "http://map01.eniro.no/geowebcache/service/tms1.0.0/nautical/{z}/{x}/{y}.png"
            }
            93 -> {
                maxZoom = 28
                title =
                    "Hybrid"
                url =
                    "http://map01.eniro.no/geowebcache/service/tms1.0.0/hybrid/{z}/{x}/{y}.png"
            }
            else -> throw IllegalArgumentException("Unsupported provider: $mapId")
        }
        // Every branch of the when either assigns url or throws, so url is always set by this
        // point and can be handed to both the tile merger and the tile cache.
        threads = 1
        tileMerger().addSource(url, "{z}-8")
        tileCache().addSource(url, "{z}-8")
    }
}
