/*
 * Builds one of six map layers for Switzerland, ids 220 to 225, from a shared URL pattern filled
 * with a layer identifier and file extension. The init block applies common defaults and lets the
 * id branch set the zoom ceiling, name and extras. It then applies the group, attribution and
 * region and configures the two sources alike, except for cache time and overlay level. The two
 * overrides limit the hiking layer's zooms and rewrite the topo layer's URL at high zooms.
 */
package o

import com.dradenia.locus.core.R

class SwissTopoMap(id: Int) : OnlineMapProvider(id) {

    companion object {}

    init {
        // This one tile source instance is shared by both the primary and secondary sources below.
        val tileSource: TileSource = TileSource.Custom("10", "11", "12", "13", "14")

        this._visibility = Visibility.VISIBLE
        // These are defaults for every id; branches 224 and 220 run afterwards and override
        // visibility to INVISIBLE.
        this._minZoom = 16

        // set map url
        val url: String
        when (id) {
            221 -> {
                // Position 1 takes the layer identifier, 2 the literal current, and 3 the
                // extension, so this template ends in
                // swisstlm3d-wanderwege/default/current/3857/{z}/{x}/{y}.png.
                url = String.format("https://wmts{s}.geo.admin.ch/1.0.0/%1\$s/default/%2\$s/3857/{z}/{x}/{y}.%3\$s",
                        "ch.swisstopo.swisstlm3d-wanderwege", "current", "png")
                _maxZoom = 24
                _name = "Hiking"
                _languages = intArrayOf(2, 3)
                _imageName = "swisstopo_hiking.jpg"
                _description = "The topographic map of Switzerland is available at scales of 1:10'000, 1:25'000, 1:50'000 and 1:100'000. It stands out for its detailed representation of traffic network, settlements, terrain and vegetation as well as its thorough labelling. The contents are supplemented by rock outlines and relief. The perimeter of the map covers the national territory of both Switzerland and the Principality of Liechtenstein. Updates are made every year based on the latest version of swisstopo's topographic landscape model (TLM).\nBoth these map datasets are complemented by swissTLM3D hiking trails layer. It is published in collaboration with the Federal roads office FEDRO, SwitzerlandMobility, Suisse Rando and the cantons."

                // Only the hiking layer is marked non-downloadable; it also gets a store item and
                // parent after the switch.
                this.isDownloadable = false
            }
            222 -> {
                url = String.format("https://wmts{s}.geo.admin.ch/1.0.0/%1\$s/default/%2\$s/3857/{z}/{x}/{y}.%3\$s",
                        "ch.swisstopo.swissimage", "current", "jpeg")
                _maxZoom = 28
                _name = "Satellite"
                _languages = intArrayOf(8)
                _imageName = "swisstopo_satellite.jpg"
            }
            223 -> {
                url = String.format("https://wmts{s}.geo.admin.ch/1.0.0/%1\$s/default/%2\$s/3857/{z}/{x}/{y}.%3\$s",
                        "ch.bazl.segelflugkarte", "current", "png")
                _maxZoom = 20
                _name = "Glider"
                _languages = intArrayOf(7)
                _imageName = "swisstopo_glider.jpg"
            }
            224 -> {
                url = String.format("https://wmts{s}.geo.admin.ch/1.0.0/%1\$s/default/%2\$s/3857/{z}/{x}/{y}.%3\$s",
                        "ch.swisstopo.pixelkarte-farbe-pk1000.noscale", "current", "jpeg")
                _maxZoom = 20
                _visibility = Visibility.INVISIBLE
                _name = "Topo 1:1000000"
                _languages = intArrayOf(5)
                _imageName = "swisstopo_topo_1000.jpg"
                setNoScale(true)
            }
            225 -> {
                url = String.format("https://wmts{s}.geo.admin.ch/1.0.0/%1\$s/default/%2\$s/3857/{z}/{x}/{y}.%3\$s",
                        "{layer}", "current", "jpeg")
                _maxZoom = 28
                _name = "Winter"
                _languages = intArrayOf(9)
                _description = "The Winter National Map is available at scales of 1:10'000, 1:25'000, 1:50'000 and 1:100'000. It is a derivation of the topographic national maps of Switzerland containing detailed depictions of traffic, settlement areas, terrain, bodies of water and vegetation.\nThe winter map is complemented by Ski routes, based on the Snow Sports Maps 1:50,000 and the National Map 1:50,000. They contain specific information for snow sports in the alpine and pre-alpine area of Switzerland. No liability whatsoever is accepted for accidents of any kind that arise from the use of these route data. Detailed tour planning is highly recommended. For the detailed route descriptions check www.sac-cas.ch/tourenfuehrer"
                // The ski overlay's identifier is one of the two that transformUrl switches to
                // PNG.
                addOverlay(MapLayerConfig("ob",
                        "ch.swisstopo.pixelkarte-farbe-winter", resString(R.string.base_map), true))
                addOverlay(MapLayerConfig("os",
                        "ch.swisstopo-karto.skitouren", resString(R.string.map_type_ski), true))
            }
            220 -> {
                url = String.format("https://wmts{s}.geo.admin.ch/1.0.0/%1\$s/default/%2\$s/3857/{z}/{x}/{y}.%3\$s",
                        "ch.swisstopo.pixelkarte-farbe",
                        "current", "jpeg")
                _maxZoom = 24
                _visibility = Visibility.INVISIBLE
                _name = "Topo"
                _languages = intArrayOf(2)
                _imageName = "swisstopo_topo.jpg"
            }
            else -> {
                throw IllegalArgumentException("Unsupported provider: $id")
            }
        }

        // The handler is created only after the switch, so an unsupported id throws before one
        // exists.
        val th = TileHandler.create()
        tileHandler = th

        // The group, attribution, sort order and country are the same for all six ids.
        _groupName = "Swiss Topo"
        _attribution = ("©<a href=\"https://www.swisstopo.admin.ch/\">swisstopo</a>, " +
                "©<a href=\"https://www.maptiler.com/\">MapTiler</a>, " +
                "©<a href=\"https://www.openstreetmap.org/copyright\">OpenStreetMap contributors</a>")
        _sortOrder = 90
        _countries = arrayOf("Switzerland")

        // primary
        primary.setUrl(url, "{z}-8")
        primary.addHeader("Referer", "http://mapapp.example")
        // The primary cache time is the largest Int, while the secondary uses 0; both sources send
        // the same Referer header.
        primary.cacheTime = Integer.MAX_VALUE
        primary.tileSource(tileSource)

        // secondary
        secondary.setUrl(url, "{z}-8")
        secondary.addHeader("Referer", "http://mapapp.example")
        secondary.cacheTime = 0
        secondary.overlayLevel = 5
        secondary.tileSource(tileSource)

        // hiking layer has its Store item and parent map
        if (id == 221) {
            // This runs after the common setup, so the store item and parent 220 apply to the
            // hiking layer alone.
            store = StoreItem.fromId(57)
            _parentId = 220
        }
    }

    /**
     * @return `TRUE` if current zoom is supported for map.
     */
    override fun isValidZoom(zoom: Int): Boolean {
        // The hiking layer rejects zooms 16 to 21 even though its minimum zoom is 16; every other
        // id accepts any zoom here.
        return when (id) {
            221 -> // hiking is only supported from zoom 22
                zoom >= 22
            else -> true
        }
    }

    override fun transformUrl(url: String, x: Int, y: Int, zoom: Int, secondary: Boolean): String {
        var processedUrl = url
        // check if we need to use different layer for high zooms
        if (processedUrl.contains("ch.swisstopo.pixelkarte-farbe/")) {
            // Zoom 23 swaps to the pk25 layer and keeps .jpeg; zoom 24 and above swap to the 10
            // layer, which the next check turns into .png; below 23 the URL stays as is.
            if (zoom == 23) {
                processedUrl = processedUrl.replace("ch.swisstopo.pixelkarte-farbe", "ch.swisstopo.pixelkarte-farbe-pk25.noscale")
            } else if (zoom >= 24) {
                processedUrl = processedUrl.replace("ch.swisstopo.pixelkarte-farbe", "ch.swisstopo.landeskarte-farbe-10")
            }
        }

        // replace "jpeg" -> "png"
        return if (processedUrl.contains("ch.swisstopo.landeskarte-farbe-10")
                || processedUrl.contains("ch.swisstopo-karto.skitouren")) {
            // Example: id 220 at zoom 24 gets the landeskarte-farbe-10 layer and a .png suffix.
            // Only .jpeg is replaced, so other suffixes pass through.
            processedUrl.replace(".jpeg", ".png")
        } else {
            processedUrl
        }

    }
}
