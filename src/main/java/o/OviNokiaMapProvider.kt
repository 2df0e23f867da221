/*
 * Configures a disabled provider with three ids, 30, 31 and 32, each giving a title and a tile
 * URL. Any other id throws. The chosen URL is added to sourceInfo and overlay, with no tile
 * source, icon, attribution or cache time set here.
 */
package o

class OviNokiaMapProvider(id: Int) : OnlineMapProvider(id) {

    init {
        // Visibility is set to DISABLED for every id, before the id check.
        visibility = Visibility.DISABLED
        minZoom = 8
        maxZoom = 26
        name = "OVI-Nokia maps"
        // set main single source
        val mainUrl: String
        when (id) {
            30 -> {
                title = "Classic"
                mainUrl = "http://maptile.mapplayer1.maps.svc.ovi.com/maptiler/maptile/newest/normal.day/{z}/{x}/{y}/256/png8"
            }
            31 -> {
                title = "Satellite"
                mainUrl = "http://maptile.mapplayer1.maps.svc.ovi.com/maptiler/maptile/newest/satellite.day/{z}/{x}/{y}/256/png8"
            }
            32 -> {
                title = "Terrain"
                mainUrl = "http://maptile.mapplayer1.maps.svc.ovi.com/maptiler/maptile/newest/terrain.day/{z}/{x}/{y}/256/png8"
            }
            else -> throw IllegalArgumentException("Unsupported provider: $id")
        }
        // Only the URL is registered; everything else keeps whatever OnlineMapProvider gives it.
        sourceInfo.addUrl(mainUrl, "{z}-8")
        overlay.addUrl(mainUrl, "{z}-8")
    }
}
