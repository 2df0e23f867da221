/*
 * Describes a token-protected WMTS tile service with three map ids: 271 and 270 are two base maps,
 * and 272 is a hidden preview. The preview reads the same capabilities and cache as 270.
 * configure() sets the per-map fields. provider() loads the capabilities document through a shared
 * cache. Tile requests and tile URLs both depend on the one token fetcher held in the companion
 * object. getTileRequest() and provider() refresh that token, and buildTileUrl() appends it to
 * every tile address.
 */
package o

import java.security.InvalidParameterException
import java.util.concurrent.TimeUnit
import app.Logger4

class NeoTreksMap(mapId: Int) : WmtsTileSource(mapId) {
    // the preview map is limited to zoom 20, the other maps to 24
    override var maxZoom: Int = 0
        set(value) {
            // Only an upper bound is enforced, and lower values pass through unchanged. For
            // example, assigning 26 stores 24 for map 271, and assigning 22 stores 20 for map 272.
            var zoom = value
            if (mapId == 272) {
                if (zoom > 20) {
                    zoom = 20
                }
            } else if (zoom > 24) {
                zoom = 24
            }
            field = zoom
        }

    override fun configure() {
        // Each branch assigns both values, and the else branch throws, so they are always set
        // before use below.
        val limit: Int
        val expiry: Long
        provider = "NeoTreks"
        copyright = "2015 NeoTreks, Inc."
        layerId = 225
        setCountries("United States")
        when {
            mapId == 271 -> {
                title = "Land use"
                setLayerIds(1)
                setImage("neotrek_land_use.jpg")
                description =
                    "NeoTreks Land Use is the primary map service provided by NeoTreks, and has become one of the most trusted outdoor mapping resources available for the United States. With a host of minor cartographic improvements as well as many updates to fonts and labels, your go-to map for the great outdoors is now better than ever."
                expiry = TileExpiry.maxAgeMillis(requireIgnOrSageProvider.get())
                limit = 0
            }
            mapId == 270 -> {
                title = "Land cover"
                setLayerIds(1)
                setImage("neotrek_land_cover.jpg")
                description =
                    "Our Land Cover map provides a new base for viewing NeoTreks recreation content, depicting the earth's surface vegetation instead of land use in a new easy to read recreation map. Use in conjunction with our Land Use map to not only understand who owns or manages the land you're on, but what that land looks like."
                expiry = TileExpiry.expiryMillis(requireIgnOrSageProvider.get())
                limit = 0
            }
            // The preview is hidden, never expires its tiles, and gets no URL limit.
            mapId == 272 -> {
                visibility = OnlineMapProvider.Visibility.INVISIBLE
                title = "Preview"
                setLayerIds(1)
                description = Settings.appResources.getString(44)
                expiry = 0L
                limit = Integer.MAX_VALUE
            }
            else -> throw InvalidParameterException("setParameters($mapId), invalid ID")
        }
        tileHandler = TileHandler.getInstance()
        tileUrls.setLimit(limit)
        tileLoader.timeout = 0
        tileLoader.expiry = expiry
    }

    override fun getTileRequest(
        tileMatrix: Calibration,
        providerLayerId: MapLayerConfig?,
        x: Int,
        y: Int,
        load: Boolean
    ): CachedImage? {
        // Tile loading may refresh the token only when the caller asks to load.
        tokenFetcher.autoRefresh = load
        val request = super.getTileRequest(tileMatrix, providerLayerId, x, y, load)
        // A request built by the superclass is still dropped while the token is invalid. The
        // warning below is only formatted when the maps category allows WARN.
        if (request != null && tokenFetcher.isValid) {
            return request
        }
        val category = LogCategories.mapsCore
        if (category.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(
                null,
                LogFormatter.format(category, null),
                "getTileRequest(" + providerLayerId + ", " + x + ", " + y + ", " + load + "), token not yet loaded"
            )
        }
        return null
    }

    override fun provider(): WmtsProvider? {
        // An empty capabilities URL, which comes from an unknown id, yields no provider.
        val capabilitiesUrl = capabilitiesUrl()
        if (StringUtils.hasText(capabilitiesUrl)) {
            val cachedProvider = WmtsProviders.cache().get(capabilitiesUrl) as WmtsProvider?
            return cachedProvider ?: run {
                    tokenFetcher.refresh()
                    WmtsProviders.cache().create(
                        "$capabilitiesUrl?token=${tokenFetcher.token}",
                    ) as WmtsProvider?
                }
        }
        return null
    }

    override fun projectionName(): String {
        return "GoogleMapsCompatible"
    }

    override fun capabilitiesUrl(): String {
        // Ids 270 and 272 share one capabilities document, and cacheKey() pairs them the same way.
        // As a result the preview shows and caches land-cover tiles.
        return when (mapId) {
            271 -> {
                "https://mapserver.neotreks.com/arcgis/rest/services/NeoTreks/LandUse/MapServer/WMTS/1.0.0/WMTSCapabilities.xml"
            }
            270, 272 -> {
                "https://mapserver.neotreks.com/arcgis/rest/services/NeoTreks/LandCover/MapServer/WMTS/1.0.0/WMTSCapabilities.xml"
            }
            else -> ""
        }
    }

    override fun cacheKey(): String {
        return when (mapId) {
            271 -> {
                "NeoTreks_LandUse"
            }
            270, 272 -> {
                "NeoTreks_LandCover"
            }
            else -> ""
        }
    }

    override fun buildTileUrl(
        baseUrl: String,
        zoom: Int,
        x: Int,
        y: Int,
        load: Boolean
    ): String {
        var tileUrl = super.buildTileUrl(baseUrl, zoom, x, y, load)
        if (tileUrl.startsWith("http://", ignoreCase = true)) {
            tileUrl = "https://" + tileUrl.substring("http://".length)
        }
        return tileUrl + "?token=" + tokenFetcher.token
    }

    override fun previewMapId(): Int {
        return 272
    }

    companion object {
        const val DEFAULT_ZOOM = 8
        /**
         * A single fetcher is shared by every instance and created on first use, with a 60-minute
         * interval. That interval matches the 60 requested as the token expiration.
         */
        private val tokenFetcher by lazy { TokenFetcher(TimeUnit.MINUTES.toMillis(60)) }
    }
}
