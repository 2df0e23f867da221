/*
 * Configures a tile map provider from the numeric ID passed in. Each of IDs 140 to 147 sets its
 * own visibility, title and tile handler, and some also set layers, a legend, a URL template and a
 * time window; any other ID throws. After that branch, the chosen URL, times and cache mode go
 * into both the source config and the layer config. Tile requests rely on one token held by the
 * companion object and shared by every instance. The token is fetched over HTTP using the device's
 * Android ID, and getTileKey keeps tiles apart by overview ID and cookie mode.
 */
package o

import java.io.File
import java.security.InvalidParameterException
import java.util.concurrent.TimeUnit
import app.Logger4

/**
 * mapId picks one of eight fixed setups in init, and getOverlayId and getTileKey read it again
 * later.
 */
class OnlineProviderShocart(mapId: Int) : MapCreator(mapId) {

    init {

        setMinZoom(8)
        setMaxZoom(23)
        setName("freytag & berndt - SHOCart")
        setCopyright("Copyright © PhoneMaps - www.phonemaps.eu")
        setTileCount(150)
        setRegions(arrayOf("Europe"))
        // Default template for every ID that does not reassign it: 140 to 143 clear it, while 145
        // and 147 switch to a second template.
        var tileUrl = "http://tiles.example/hike_256/{z}/{x}/{y}"
        // These stay 0, and cacheMode stays 0, unless ID 144 or 145 sets them, so every other ID
        // passes zeros to the configs below.
        var startTime: Long = 0
        var endTime: Long = 0
        var cacheMode = 0
        when (mapId) {
            140 -> {
                setVisibility(Visibility.DISABLED)
                setTitle("Hiking")
                setTileHandler(TileHandler.create())
                tileUrl = ""
            }
            141 -> {
                setVisibility(Visibility.DISABLED)
                setTitle("Hiking (relief)")
                setTileHandler(TileHandler.create())
                tileUrl = ""
            }
            142 -> {
                setVisibility(Visibility.DISABLED)
                setTitle("Cycling")
                setTileHandler(TileHandler.create())
                tileUrl = ""
            }
            143 -> {
                setVisibility(Visibility.DISABLED)
                setTitle("Cycling (relief)")
                setTileHandler(TileHandler.create())
                tileUrl = ""
            }
            144 -> {
                setVisibility(Visibility.VISIBLE)
                setTitle("PhoneMaps - hiking")
                setLayers(intArrayOf(2))
                setLegendImage("shocart_hiking.png")
                setAttribution("Copyright - Map: © PhoneMaps - <a href=\"http://www.phonemaps.eu/\">www.phonemaps.eu</a>, Map data © freytag&berndt, SHOCart, OpenStreetMap Contributors")
                setTileHandler(TileHandler.defaults())
                // Both bounds come from the current clock; startTime later becomes the source max
                // age and endTime the layer expiry.
                startTime = TimeUtils.getStartTime(Clock.getCurrent())
                endTime = TimeUtils.getEndTime(Clock.getCurrent())
                cacheMode = 1
                setOverlay(true)
            }
            145 -> {
                tileUrl = "http://tiles.example/cyklo_256/{z}/{x}/{y}"
                setVisibility(Visibility.VISIBLE)
                setTitle("SHOCart cycling")
                setLayers(intArrayOf(3))
                setLegendImage("shocart_cyclo.png")
                setAttribution("Copyright - Map: © PhoneMaps - <a href=\"http://www.phonemaps.eu/\">www.phonemaps.eu</a>, Map data © freytag&berndt, SHOCart, OpenStreetMap Contributors")
                setTileHandler(TileHandler.defaults())
                startTime = TimeUtils.getStartTime(Clock.getCurrent())
                endTime = TimeUtils.getEndTime(Clock.getCurrent())
                cacheMode = 1
                setOverlay(true)
            }
            // 146 and 147 are the overview IDs that getOverlayId returns for 144 and 145; 146
            // keeps the default template, while 147 uses the same template as 145.
            146 -> {
                setVisibility(Visibility.INVISIBLE)
                setTileHandler(TileHandler.create())
                setTitle("OverView")
                setLayers(intArrayOf(0))
                setAttributionVisible(true)
            }
            147 -> {
                tileUrl = "http://tiles.example/cyklo_256/{z}/{x}/{y}"
                setVisibility(Visibility.INVISIBLE)
                setTileHandler(TileHandler.create())
                setTitle("OverView")
                setLayers(intArrayOf(0))
                setAttributionVisible(true)
            }
            else -> throw InvalidParameterException("OnlineProviderShocart($mapId), invalid ID")
        }

        setThreads(ThreadCount.of(54, 55))
        // Both configs get the same URL and zoom expression, so any ID that cleared tileUrl passes
        // the cleared value to both.
        getSourceConfig().setUrl(tileUrl, "{z}-8")
        getSourceConfig().setMaxAge(startTime.toLong())
        // Cache mode is 1 only for 144 and 145.
        getSourceConfig().setCacheMode(cacheMode, true)
        getSourceConfig().setTimeout(1000)
        getLayerConfig().setUrl(tileUrl, "{z}-8")
        getLayerConfig().setCacheLevel(0)
        getLayerConfig().setExpiry(endTime)
    }

    /**
     * Example: 144 gives 146 and 145 gives 147; every other ID falls back to the superclass.
     */
    public override fun getOverlayId(): Int {
        if (mapId == 144) {
            return 146
        }
        return if (mapId == 145) {
            147
        } else super.getOverlayId()

    }


    /**
     * The file name ends in the version followed by a literal 2, so name m and version 3 give
     * m_32.sqlitedb inside the cache dir.
     */
    public override fun getDbPath(): String {
        val dir = AppHolder.getInstance().getDirectories().getCacheDir()
        val fileName = mapName + "_" + mapVersion + "2.sqlitedb"
        return File(dir, fileName).getAbsolutePath()
    }

    /**
     * The listener goes to the single token shared by all instances, and the call always reports
     * true.
     */
    public override fun addTokenListener(listener: Listener): Boolean {
        sharedToken().addListener(listener)
        return true
    }

    /**
     * A tile is returned whenever super gives one, with the cookie header added when the shared
     * token reports that a cookie is required. Otherwise a warning is logged and null is returned.
     */
    protected override fun getTileRequest(mapDescriptor: MapDescriptor, layer: MapLayerConfig?, x: Int, y: Int, cookieRequired: Boolean): CachedImage? {
        val shocartToken = sharedToken()
        // The flag is stored on the shared token before the superclass builds the request, and the
        // header decision reads it back from the token.
        shocartToken.setCookieRequired(cookieRequired)
        val tile = super.getTileRequest(mapDescriptor, layer, x, y, cookieRequired)
        if (tile != null) {
            if (sharedToken().isCookieRequired()) {
                val request = tile.getRequest()
                // The header takes the form information=<token>; using whatever value the token
                // holds at this moment.
                request.addHeader("Cookie", "information=" + shocartToken.getToken() + ";")
            }
            return tile
        }

        val logger = LogCategory.default
        // The warning is only formatted and logged when the default category's minimum priority
        // lets WARN through.
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "getTileRequest($layer, $x, $y, ${mapDescriptor.getMapId()}, $cookieRequired), token not yet loaded")
        }

        return null
    }

    /**
     * Example for url u: IDs 146 and 147 give u/2, any other ID gives u/1 without a cookie and u/0
     * with one.
     */
    protected override fun getTileKey(url: String, x: Int, y: Int, zoom: Int, cookieRequired: Boolean): String {
        val id = mapId
        // overview maps use their own key suffix, the others depend on the cookie mode
        return if (id == 146 || id == 147) {
            "$url/2"
        } else if (!cookieRequired) {
            "$url/1"
        } else "$url/0"


    }

    /**
     * Only the fetch step is defined here; the constructor argument and listener handling belong
     * to RefreshableToken.
     */
    private class ShocartToken : RefreshableToken(120000) {

        override fun refreshTokenImpl(): String {
            val androidId = DeviceInfo.getAndroidId()
            // Without an Android ID, no request is sent and an empty string is returned.
            if (!StringUtils.hasText(androidId)) {


                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "refreshTokenImpl(), unable to obtain Android ID value")
                }
                return ""
            }
            val url = "http://tiles.example/generate_token/$androidId/0"
            val request = HttpClient.request(url).build()
            val response = HttpClient.execute(request) {
                // Limits this single request to five seconds.
                it.timeout(5, TimeUnit.SECONDS)
            }
            try {
                // A non-success status gives an empty string instead of parsing the body.
                return if (response.isSuccessful) {
                    TokenParser.parse(body(response))
                } else ""
            } finally {
                // Runs on every path, including when parsing throws.
                IoUtils.closeQuietly(response)
            }
        }
    }

    companion object {

        /**
         * Volatile so that threads taking the unlocked null check see a token that was fully
         * published inside the lock.
         */
        @Volatile
        private var cachedToken: ShocartToken? = null

        // lazily creates the token shared by all Shocart providers
        private fun sharedToken(): ShocartToken {
            if (cachedToken == null) {
                synchronized("OnlineProviderShocart") {
                    // The second check inside the lock stops two threads that both saw null from
                    // each creating a token.
                    if (cachedToken == null) {
                        cachedToken = ShocartToken()
                    }
                }
            }
            return cachedToken as ShocartToken
        }
    }


}
