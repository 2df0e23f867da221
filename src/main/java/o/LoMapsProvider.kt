/*
 * Builds one of five online map providers, selected by the constructor id: two variants on one
 * tile service with scale-dependent URLs, and three variants on a second service. init sets
 * tileSize and then dispatches to a setup method. That method fills the inherited provider fields,
 * builds a URL template that includes an API key, and passes it with a tile source and cache
 * lifetime to tileConfig, while giving loader a zero timeout. Unknown ids throw
 * IllegalArgumentException.
 */
package o

import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit

class LoMapsProvider(id: Int) : OnlineMapProvider(id) {

    init {
        // This is set before dispatch, so every variant shares this tile size.
        tileSize = 8

        // specific initialization
        when (id) {
            ID_PROVIDER ->
                setUpLoMapsMapProvider()

            ID_PROVIDER_SKI ->
                setUpLoMapsMapProviderSki()

            // The three remaining ids share one setup method, which branches again on the id
            // passed through.
            ID_PROVIDER_SATELLITE_LABELS ->
                initHereMapProvider(ID_PROVIDER_SATELLITE_LABELS)

            ID_PROVIDER_SATELLITE ->
                initHereMapProvider(ID_PROVIDER_SATELLITE)

            ID_PROVIDER_BASIC ->
                initHereMapProvider(ID_PROVIDER_BASIC)

            else -> throw IllegalArgumentException("Unsupported provider:$id")
        }
    }

    /**
     * Initialize "LoMaps" provider.
     */
    private fun setUpLoMapsMapProvider() {
        // basic data
        visibility = Visibility.VISIBLE
        // Storage id 26 is shared with the ski and satellite variants; only the basic variant uses
        // 27.
        storageId = 26
        providerName = "Mapcorp"
        name = "LoMaps online"
        attribution =
            "Data <a href=\"https://www.openstreetmap.org/copyright/\">© OpenStreetMap contributors</a>, " +
                    "maps <a href=\"https://www.thunderforest.com/\">© Thunderforest</a>, " +
                    "theme <a href=\"https://www.mapcorp.example/\">© Mapcorp Ltd.</a>"

        // other
        icon = R.drawable.ic_lomaps_online
        // Each variant gets its own negative mapTypeId: -129 here, -128 for ski, and -127, -126
        // and -125 in initHereMapProvider.
        mapTypeId = -129
        mapType = MapTypes.getMapType()
        previewImage = "lomaps_online_hike_bike.jpg"
        description =
            "<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>"
        theme = LocalThemeManager.DEFAULT_THEME.create()
        // This variant uses layers 2 and 3, the ski variant uses 9, and the satellite ones use 8.
        layers = intArrayOf(2, 3)

        // tile matrix
        matrix = TileMatrix.create(20)

        // prepare URL source names
        val urlTemplate = "https://" + "{s}.tile.thunderforest.com/locus-4za/{z}/{x}/{y}{ts}.png?" +
                "apikey=" + ApiKeys.thunderforest().apiKey

        // get valid scale
        val urlTemplateKey = MapDefinition.pickScale(
            arrayListOf(
                TileScale(0, 1.0f, ""),
                TileScale(320, 2.0f, "@2x")
            )
        )

        // cache URL
        tileConfig.setUrl(
            urlTemplate.replace("{ts}", urlTemplateKey.replace),
            "{z}-8"
        )
        // pickScale chooses one of the two TileScale entries, and its replace text filled {ts}
        // above. A 2.0 pick gives a {y}@2x.png path and a 1.0 pick gives a plain {y}.png path, and
        // the multiplier of the same entry becomes the map scale.
        scale = urlTemplateKey.multiplier
        tileConfig.setTileSource(MapTypes.getLoMapsSource())
        // The cache time is given in hours, so TimeUnit turns 90 days into 2160.
        tileConfig.setCache(TimeUnit.DAYS.toHours(90).toInt(), true)

        // loader
        loader.setTimeout(0)
    }

    /**
     * Initialize "LoMaps ski" provider.
     */
    private fun setUpLoMapsMapProviderSki() {
        // basic data
        visibility = Visibility.VISIBLE
        // The ski setup matches the one above except for the name, icon, mapTypeId, preview,
        // layers and URL path.
        storageId = 26
        providerName = "Mapcorp"
        name = "LoMaps Ski"
        attribution =
            "Data <a href=\"https://www.openstreetmap.org/copyright/\">© OpenStreetMap contributors</a>, " +
                    "maps <a href=\"https://www.thunderforest.com/\">© Thunderforest</a>, " +
                    "theme <a href=\"https://www.mapcorp.example/\">© Mapcorp Ltd.</a>"

        // other
        icon = R.drawable.ic_lomaps_ski
        mapTypeId = -128
        mapType = MapTypes.getMapType()
        previewImage = "lomaps_online_ski.jpg"
        description =
            "<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>"
        theme = LocalThemeManager.DEFAULT_THEME.create()
        layers = intArrayOf(9)

        // tile matrix
        matrix = TileMatrix.create(20)

        // prepare URL source names
        val urlTemplate = "https://" + "{s}.tile.thunderforest.com/locus-winter-aru/{z}/{x}/{y}{ts}.png?" +
                "apikey=" + ApiKeys.thunderforest().apiKey

        // get valid scale
        val urlTemplateKey = MapDefinition.pickScale(
            arrayListOf(
                TileScale(0, 1.0f, ""),
                TileScale(320, 2.0f, "@2x")
            )
        )

        // cache URL
        tileConfig.setUrl(
            urlTemplate.replace("{ts}", urlTemplateKey.replace),
            "{z}-8"
        )
        scale = urlTemplateKey.multiplier
        tileConfig.setTileSource(MapTypes.getLoMapsSource())
        tileConfig.setCache(TimeUnit.DAYS.toHours(90).toInt(), true)

        // loader
        loader.setTimeout(0)
    }

    /**
     * Initialize "Here" provider.
     */
    private fun initHereMapProvider(providerId: Int) {
        // basic initialization
        visibility = Visibility.VISIBLE
        storageId = if (providerId == ID_PROVIDER_BASIC) 27 else 26
        providerName = "Mapcorp"

        // complete data
        var urlTemplate = ""
        // This version path segment is used in the satellite URLs built below.
        val scaleTemplate = "newest"
        var styleTemplate = ""
        // init calls this method only with these three ids. The basic branch builds its complete
        // URL here, while the satellite branches only choose a style that is inserted into a
        // shared template below.
        when (providerId) {
            ID_PROVIDER_BASIC -> {
                name = ResourceHelper.getString(R.string.map_basic)
                attribution = "Map Tiles @2022 <a href=\"https://developer.here.com/\">HERE</a>"
                icon = R.drawable.ic_lomaps_online
                mapTypeId = -127
                mapType = MapTypes.getMapType()
                layers = intArrayOf(1)
                // Unlike the satellite branches, this branch sets no previewImage.
                description = ""
                urlTemplate =
                    "https://" + "{s}.base.maps.ls.hereapi.com/maptile/2.1/maptile/newest/normal.day/{z}/{x}/{y}/512/png8?" +
                            "apiKey=" + ApiKeys.hereBase().apiKey +
                            "&pois=true"
            }
            ID_PROVIDER_SATELLITE -> {
                name =
                    ResourceHelper.getString(R.string.map_satellite)
                attribution =
                    "Map Tiles @2022 <a href=\"https://developer.here.com/\">HERE</a>, Maxar, EuroGeographics"
                icon = R.drawable.ic_lomaps_sat
                mapTypeId = -125
                mapType = MapTypes.getMapType()
                layers = intArrayOf(8)
                previewImage = "lomaps_aerial_satellite.jpg"
                description = ""
                styleTemplate = "satellite.day"
            }
            ID_PROVIDER_SATELLITE_LABELS -> {
                name =
                    ResourceHelper.getString(R.string.map_satellite_with_labels)
                attribution =
                    "Map Tiles @2022 <a href=\"https://developer.here.com/\">HERE</a>, Maxar, EuroGeographics"
                icon = R.drawable.ic_lomaps_sat
                mapTypeId = -126
                mapType = MapTypes.getMapType()
                layers = intArrayOf(8)
                previewImage = "lomaps_aerial_satellite_labels.jpg"
                description = ""
                styleTemplate = "hybrid.day"
            }
        }

        // satellite maps use the aerial tile server
        if (providerId != ID_PROVIDER_BASIC) {
            val keyCore = ApiKeys.hereAerial().apiKey
            // The empty template is replaced with the aerial one, using a separate key from
            // ApiKeys. For example, styleTemplate satellite.day gives a
            // .../newest/satellite.day/{z}/{x}/{y}/512/jpg path.
            urlTemplate = "https://" + "{s}.aerial.maps.ls.hereapi.com/maptile/2.1/maptile/" +
                    "$scaleTemplate/$styleTemplate/{z}/{x}/{y}/512/jpg?" +
                    "apiKey=" + keyCore
        }
        // Every variant built by this method gets a fixed scale of 2.0, unlike the pickScale
        // choice in the other two setups.
        scale = 2.0f
        tileConfig.setUrl(urlTemplate, "{z}-8")
        tileConfig.setTileSource(MapTypes.getTileSource())
        // Tiles are cached for 360 days, which is 8640 hours and four times the 90 days used by
        // the other two setups.
        tileConfig.setCache(TimeUnit.DAYS.toHours(360).toInt(), true)

        // loader
        loader.setTimeout(0)
    }

    companion object {

        /**
         * The ids 25 to 29 are each routed to one setup in init, and any other id throws.
         */
        const val ID_PROVIDER = 25
        const val ID_PROVIDER_SKI = 29
        const val ID_PROVIDER_SATELLITE_LABELS = 28
        const val ID_PROVIDER_SATELLITE = 26
        const val ID_PROVIDER_BASIC = 27

    }

}
