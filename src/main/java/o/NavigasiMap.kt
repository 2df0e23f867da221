/*
 * Sets up one of two disabled Indonesian road maps. All fields but layer name, icon and URL are
 * shared by both ids. Both layers get the same URL; the tile layer also gets an expiration, and
 * the sub layer a 5000 timeout and mode 2.
 */
package o

class NavigasiMap(mapId: Int) : OnlineMapProvider(mapId) {
    init {
        setVisibility(Visibility.DISABLED)
        minZoom = 11
        maxZoom = 26
        name = "Navigasi"
        attribution = "<a href=\"http://www.navigasi.net/\">Navigasi.net</a> (Indonesia)"
        providerId = 295
        countries = arrayOf("Indonesia")
        // road
        types = intArrayOf(5)

        // It is declared without a value, so each when branch must assign it once; the else branch
        // throws instead.
        val mapUrl: String
        when (mapId) {
            475 -> {
                // bright
                layerName = "Bright"
                icon = "navigasi_bright.jpg"

                mapUrl = "http://navigasi.net/tiles/{z}/{x}/{y}.png"
            }
            476 -> {
                // standard
                layerName = "Standard"
                icon = "navigasi_standard.jpg"
                mapUrl = "http://navigasi.net/tiles1/{z}/{x}/{y}.png"
            }
            else -> throw IllegalArgumentException("Unsupported map: $mapId")
        }

        tileLayer().setUrl(mapUrl, "{z}-8")
        tileLayer().setExpiration(1440, true)

        subLayer().setUrl(mapUrl, "{z}-8")
        subLayer().timeout = 5000
        subLayer().mode = 2
    }
}
