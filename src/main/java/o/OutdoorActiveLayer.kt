/*
 * Configures an Outdoor Active tile provider in either a summer variant (230) or a winter variant
 * (231). The init block sets shared properties, and the variant method adds its named layer
 * configurations. A TileHandler instance is then attached, and setupSource registers the online
 * and offline URL templates. Both templates share one SubdomainSelector, and their {server} token
 * gets a different literal for each.
 */
package o

import android.text.TextUtils
import android.view.ViewConfiguration

class OutdoorActiveLayer(mapId: Int) : OnlineMapProvider(mapId) {

    init {
        state = OnlineMapProvider.State.VISIBLE
        minZoom = 18
        maxZoom = 25
        name = "Outdoor Active"
        copyright = "@outdooractive"
        centerLongitude = 95
        countries = arrayOf("Austria", "Germany", "Italy")

        // Any other id throws here, before the handler is attached or setupSource adds layers and
        // URLs.
        if (mapId == 230) {
            initSetupSummer()
        } else if (mapId == 231) {
            initSetupWinter()
        } else {
            throw IllegalArgumentException("Unsupported map: $mapId")
        }

        val handler = TileHandler.getInstance()
        setHandler(handler)

        setupSource()
    }

    private fun initSetupSummer() {
        groupName = "Summer"
        setAvailableModes(2, 3)
        iconFile = "outdoor_active_summer.jpg"

        // The final flag is true for the base, long-distance hiking and long-distance cycling
        // layers and false for hiking, cycling and MTB.
        addLayer(MapLayerConfig(
                "os",
                "outdooractive.summer",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_base),
                true))
        addLayer(MapLayerConfig(
                "oh",
                "outdooractive.hiking",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_hiking),
                false))
        addLayer(MapLayerConfig(
                "olh",
                "outdooractive.longdistancehiking",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_hiking_long),
                true))
        addLayer(MapLayerConfig(
                "oc",
                "outdooractive.cycling",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_cycling),
                false))
        addLayer(MapLayerConfig(
                "olc",
                "outdooractive.longdistancecycling",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_cycling_long),
                true))
        addLayer(MapLayerConfig(
                "om",
                "outdooractive.mtb",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_mtb),
                false))
    }

    private fun initSetupWinter() {
        groupName = "Winter"
        // The winter variant offers only mode 9, whereas the summer variant offers modes 2 and 3.
        setAvailableModes(9)
        iconFile = "outdoor_active_winter.jpg"

        addLayer(MapLayerConfig(
                "ow",
                "outdooractive.winter",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_base),
                true))
        addLayer(MapLayerConfig(
                "ows",
                "outdooractive.wintersport",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_winter),
                true))
        addLayer(MapLayerConfig(
                "og",
                "outdooractive.gradient",
                ResourceHelper.getString(com.dradenia.locus.core.R.string.outdoor_active_layer_slopes),
                false))
    }

    private fun setupSource() {
        val source = SubdomainSelector()

        // These layers are added for both variants, after the variant-specific layers.
        addLayer(MapLayers.of(51, 52))

        // add online connection
        onlineValidity.addUrl(
                "https://{server}{s}.outdooractive.com/map/{layer}/{z}/{x}/{y}.png?key=API_KEY_PLACEHOLDER"
                        .replace("{server}", "w"), "{z}-8")
        onlineValidity.setTileSource(source)
        onlineValidity.setHeader("Referer", "API_KEY_PLACEHOLDER://online")
        // enabled state is read reflectively from a field resolved at runtime
        onlineValidity.setEnabled(Formats.format(
            !(ClassLookup.find(4 - TextUtils.getCapsMode("", 0, 0),
                    (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                    261 - TextUtils.getCapsMode("", 0, 0)) as Class<*>)
                    .getField("MediaDescriptionCompat").getBoolean(null)
        ))
        // Online requests get a 5000 timeout and a cache duration of 14 * 24 = 336 with the flag
        // true.
        onlineValidity.timeout = 5000
        onlineValidity.setCacheDuration(14 * 24, true)

        // add offline connection
        offlineValidity.addUrl(
                "https://{server}{s}.outdooractive.com/map/{layer}/{z}/{x}/{y}.png?key=API_KEY_PLACEHOLDER"
                        .replace("{server}", "f"), "{z}-8")
        offlineValidity.setTileSource(source)
        offlineValidity.setHeader("Referer", "API_KEY_PLACEHOLDER://offline")
        // The offline connection gets priority 0 and at most 3 threads. No timeout or cache
        // duration is set for it here.
        offlineValidity.priority = 0
        offlineValidity.maxThreads = 3
    }

    /**
     * Server selector for tile source.
     */
    private class SubdomainSelector : TileSource() {

        /**
         * Spreads tiles over subdomains "0" to "3" by (mapX + mapY) % 4, and zoom is ignored. For
         * example, x=5, y=2 gives "3", and neighbouring tiles in a row alternate. Kotlin's % keeps
         * the sign of the sum, so x=-1, y=0 gives "-1".
         */
        override fun getSubdomain(mapX: Int, mapY: Int, zoom: Int): String {
            return ((mapX + mapY) % 4).toString()
        }
    }
}
