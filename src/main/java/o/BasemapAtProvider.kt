/*
 * Defines an online tile provider for one country with two variants chosen by the constructor id:
 * a standard map and a satellite map. The init block fills the shared provider fields and picks
 * the name, preview, layer and URL template for the id. It then gives that same template and tile
 * source to both tileConfig and loader.
 */
package o

class BasemapAtProvider(id: Int) : OnlineMapProvider(id) {

    init {

        visibility = Visibility.VISIBLE
        tileSize = 16
        storageId = 27

        // basic data
        providerName = "basemap.at"
        attribution = "Data source: <a href=\"http://www.basemap.at\">www.basemap.at</a>"

        // other
        mapTypeId = 120
        countries = arrayOf("Austria")
        description = "Basemap.at is a general/satellite map of Austria, based on spatial data of " +
                "the countries and their partners.<br /><br />It is a result of the cooperation " +
                "project of Austrian provinces, GIP.at operator, the Technical University " +
                "of Vienna and the Synergis company."

        // specific initialization
        val urlTemplate: String
        // Each branch must either assign urlTemplate or throw, because it is a val read below; any
        // id other than the two private constants throws IllegalArgumentException.
        when (id
        ) {
            MAP_STANDARD -> {
                name = "Standard"
                previewImage = "basemap_at_standard.jpg"
                layers = intArrayOf(1)
                urlTemplate =
                    "https://" + "maps{s}.wien.gv.at/basemap/geolandbasemap/normal/google3857/{z}/{y}/{x}.png"
            }
            MAP_SATELLITE -> {
                name = "Satellite"
                previewImage = "basemap_at_overview.jpg"
                layers = intArrayOf(8)
                urlTemplate =
                    "https://" + "maps{s}.wien.gv.at/basemap/bmaporthofoto30cm/normal/google3857/{z}/{y}/{x}.jpeg"
            }
            else -> throw java.lang.IllegalArgumentException("Unsupported map: $id")
        }

        // initialize tile source
        tileConfig.setUrl(urlTemplate, "{z}-8")
        tileConfig.setTileSource(MapTypes.getTileSource())
        loader.setUrl(urlTemplate, "{z}-8")
        loader.setTileSource(MapTypes.getTileSource())
        // Only the loader gets a timeout and a thread count; tileConfig receives just the URL and
        // the tile source.
        loader.setTimeout(25000)
        loader.setThreads(2)
    }

    companion object {

        private const val MAP_STANDARD = 250
        private const val MAP_SATELLITE = 251

    }

}
