package o

import java.util.ArrayList
import app.Logger4

/**
 * Provider with WMTS metadata for tileset creation.
 */
abstract class WmtsTileSource(mapId: Int) : OnlineMapProvider(mapId, 8, 30, 256, "", "{z}-8", 0) {
    private var wmtsProvider: WmtsProvider? = null
    private var lastCalibration: Calibration? = null
    private var cachedZoom = -1
    private var cachedGeometry: Geometry? = null

    /**
     * URL of the WMTS service.
     *
     * @return service URL or `null` if not defined.
     */
    protected abstract val capabilitiesUrl: String?

    /**
     * Remote name of the requested layer.
     *
     * @return request layer
     */
    protected abstract val layer: String

    /**
     * Remote name of the requested tile matrix set.
     *
     * @return tile matrix set
     */
    protected abstract val tileMatrixSet: String

    /**
     * Called from the constructor to set up the source.
     */
    protected abstract fun setupDefaults()

    /**
     * This runs inside the superclass constructor chain, before any subclass property
     * initializers, so setupDefaults must not rely on subclass fields being set.
     */
    init {
        setupDefaults()
    }

    /**
     * Keeps each entry zoom that lies within the current min and max, in matrix order, without
     * duplicates.
     */
    override fun getZoomLevels(): IntArray {
        val provider = wmtsProvider ?: return super.getZoomLevels()
        val zooms = ArrayList<Int>()
        for (entry in provider.tileMatrixSet!!.entries) {
            val maxZoom = entry.calibration!!.zoom
            val minZoom = getZoomMin()
            if (maxZoom > getZoomMax())
                continue

            if (minZoom > maxZoom)
                continue

            if (zooms.contains(maxZoom))
                continue

            zooms.add(maxZoom)
        }

        return zooms.toIntArray()
    }

    override fun getGeometry(zoom: Int): Geometry {
        if (this.cachedZoom == zoom && cachedGeometry != null)
            return cachedGeometry!!

        wmtsProvider?.let {
            this.cachedZoom = zoom
            // matrix entries start at zoom level 8
            val index = zoom - 8
            // Zoom 10 maps to entries[2]. An index past the end, or a zoom below 8, both fall back
            // to the last entry.
            val geometry = if (index >= 0) {
                val entries = it.tileMatrixSet!!.entries
                if (index < entries.size)
                    it.createGeometry(entries[index])
                else
                    it.createGeometry(entries.last())
            } else {
                it.createGeometry(it.tileMatrixSet!!.entries.last())
            }
            // A null geometry is cached too, but the check at the top treats it as a miss, so it
            // is computed again and the superclass geometry is returned.
            cachedGeometry = geometry
            if (geometry != null)
                return geometry
        }
        return super.getGeometry(zoom)
    }

    override fun isProviderReady(tileInfo: OnlineMapProvider.TileInfo): Boolean {
        return wmtsProvider != null
    }

    /**
     * If setup fails, the provider is not stored, so isProviderReady stays false and the
     * superclass zoom levels and geometry remain in use.
     */
    override fun initialize() {
        createWmtsProvider()?.let { provider ->
            if (provider.setup(layer, tileMatrixSet)) {
                // store provider
                wmtsProvider = provider

                // set min and max zoom level
                val tms = provider.tileMatrixSet!!.entries
                // The first entry's zoom becomes the minimum and the last entry's the maximum.
                // Bounds come from the first entry only.
                setZoomMin(tms[0].calibration!!.zoom)
                setZoomMax(tms[tms.size - 1].calibration!!.zoom)

                setBounds(tms[0].bounds)
                return
            }

            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(config, null),
                    "initialize(), problem with provider: $provider")
            }
        }
    }

    /**
     * Try to create provider object for the given service and get it's capabilities.
     *
     * @return WMTS provider
     */
    protected open fun createWmtsProvider(): WmtsProvider? {
        // A blank URL is treated like a missing one. A failed load also falls through to the debug
        // log and returns null.
        capabilitiesUrl?.takeIf { it.isNotBlank() }?.let {
            WmtsMapSource.capabilitiesCache()
                .load<WmtsProvider>(it, getConfig().requestParams)?.let { provider ->
                    return provider
                }
        }

        // missing URL or problem with contacting server or parsing
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(config, null), "getWmtsProvider(), invalid base URL")
        }
        return null
    }

    override fun getCalibration(zoom: Int): Calibration {
        // Throws IllegalArgumentException when no matrix entry has exactly this zoom.
        synchronized(this) {
            val entry = getEntryForZoom(zoom)
                    ?: throw IllegalArgumentException("No valid zoom level for zoom: $zoom")
            return entry.calibration!!
        }
    }

    override fun getTileImage(searchCal: Calibration, layer: MapLayerConfig, tileX: Int, tileY: Int, cacheOnly: Boolean): CachedImage? {
        // check WMTS information based on required calibration
        if (lastCalibration != searchCal) {
            // Stored before the lookup, so a calibration with no matching entry is not searched
            // again until another calibration comes in.
            lastCalibration = searchCal
            getEntryForCalibration(searchCal)?.let { tileMatrix ->
                val image = wmtsProvider!!.createTileImage("{x}", "{y}", tileMatrix.matrix)!!
                var uri = image.request().url().uri().toString()

                // replace parameterized tokens again
                uri = uri.replace("%7Bx%7D", "{x}")
                uri = uri.replace("%7By%7D", "{y}")

                // try to apply uri
                getConfig().setUrl(uri)
                // Primary and secondary configs always get the same template.
                getSecondaryConfig().setUrl(uri)
            }
        }

        return super.getTileImage(searchCal, layer, tileX, tileY, cacheOnly)
    }

    /**
     * Get matrix entry for the given zoom level.
     *
     * @param const
     * zoom level.
     * @return tile matrix entry
     */
    private fun getEntryForZoom(`const`: Int): TileMatrixSet.TileMatrixEntry? {
        wmtsProvider?.tileMatrixSet?.entries?.let { entries ->
            for (i in entries.indices.reversed()) {
                if (entries[i].calibration!!.zoom == `const`)
                    return entries[i]
            }
        }
        return null
    }

    /**
     * Get matrix entry for the given searched calibration.
     *
     * @param searchCal
     * searched calibration.
     * @return tile matrix entry
     */
    private fun getEntryForCalibration(searchCal: Calibration): TileMatrixSet.TileMatrixEntry? {
        wmtsProvider?.tileMatrixSet?.entries?.let {
            for (tileMatrix in it) {
                // Entries are matched by calibration id, not by equality of the whole calibration.
                if (tileMatrix.calibration!!.id == searchCal.id) {
                    return tileMatrix
                }
            }
        }
        return null
    }

    override fun isCachedOnly(): Boolean {
        return false
    }
}
