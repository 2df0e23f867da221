package o

class ThunderforestProvider(itemMapId: Int) : MapCreator(itemMapId) {
    init {
        minZoom = 8
        copyright = "Maps © <a href=\"http://www.thunderforest.com/\">Thunderforest</a>, Data © <a href=\"http://www.openstreetmap.org/copyright\">OpenStreetMap contributors</a>"

        when (itemMapId) {
            18 -> {
                visibility = Visibility.VISIBLE
                maxZoom = 24
                name = MapTypes.defaultName()
                variant = "Outdoors"
                providerId = -118
                countries = MapTypes.countryList()
                layers = intArrayOf(2, 3)
                icon = "osm_outdoor.jpg"

                description = "<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>"
                mainLayer.setUrl("https://{s}.tile.thunderforest.com/outdoors/{z}/{x}/{y}.png?apikey=YOUR_THUNDERFOREST_API_KEY", "{z}-8")
                mainLayer.setTileSource(MapTypes.tileSource())
                // No secondary URL is set in this branch; only the secondary layer's timeout is
                // changed.
                secondaryLayer.timeout = 0
            }
            11 -> {
                visibility = Visibility.VISIBLE
                maxZoom = 26
                name = MapTypes.defaultName()
                variant = "OpenCycleMap"
                providerId = -117
                countries = MapTypes.countryList()
                layers = intArrayOf(3)
                icon = "osm_cyclo.jpg"

                description = "<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>"
                // PRIVATE_KEY is interpolated as the apikey query parameter.
                val main2Url = "https://{s}.tile.thunderforest.com/cycle/{z}/{x}/{y}.png?apikey=$PRIVATE_KEY"
                mainLayer.setUrl(main2Url, "{z}-8")
                mainLayer.setTileSource(MapTypes.tileSource())
                // The secondary layer fetches from a different host than the main layer. It has
                // its own tile source, a zoomOffset of 3 and a User-Agent header taken from
                // NetworkUtils.
                secondaryLayer.setUrl("http://bulk.tile.opencyclemap.org/cycle/{z}/{x}/{y}.png", "{z}-8")
                secondaryLayer.setTileSource(MapTypes.tileSource())
                secondaryLayer.zoomOffset = 3
                secondaryLayer.setHeaders(mapOf("User-Agent" to app.NetworkUtils.userAgent()))
            }
            12 -> {
                // Unlike ids 18 and 11, this branch never assigns visibility, and its name comes
                // from transportName() instead of defaultName().
                maxZoom = 26
                name = MapTypes.transportName()
                variant = "Transport"
                providerId = -90
                countries = MapTypes.countryList()
                layers = intArrayOf(5)
                icon = "osm_transport.png"

                description = "<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>"

                val mainUrl = "https://{s}.tile.thunderforest.com/transport/{z}/{x}/{y}.png?apikey=$PRIVATE_KEY"
                mainLayer.setUrl(mainUrl, "{z}-8")
                mainLayer.setTileSource(MapTypes.tileSource())
                secondaryLayer.timeout = 0
            }
            else -> throw IllegalArgumentException("Unsupported provider:$itemMapId")
        }
    }

    companion object {
        /**
         * The apikey value for the Cycle and Transport tile URLs.
         */
        private const val PRIVATE_KEY = "YOUR_THUNDERFOREST_API_KEY"
    }
}
