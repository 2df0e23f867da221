package o

/**
 * Map layer that represents online maps.
 */
class OnlineMapLayer(mapContent: MapContent, provider: OnlineMapProvider) : MapLayer(mapContent) {
    /**
     * Cached calibrations.
     */
    private var cache: MutableList<Calibration>? = null

    /**
     * Provider of the map, a change drops cached calibrations.
     */
    var provider: OnlineMapProvider = provider
        set(value) {
            field = value
            // Calibrations depend on the provider, so dropping the cache makes the next getObjects
            // rebuild them.
            cache = null

            // invalidate layer
            invalidate()
        }

    override fun statusLabel(): String {
        return provider.name + " (" + provider.code + ")"
    }

    override fun currentTime(): Long {
        return 50
    }

    override fun currentZoom(): Int {
        return provider.onlineParams.zoomOffset
    }

    override fun loadCalibrations(force: Boolean): MutableList<Calibration> {
        // check cache
        var cv = cache
        if (cv != null) {
            // When forced, the cache is ignored for this call and the rebuilt list replaces it.
            if (force) cv = null

            // in case forced - do not return cached objects, but load new
            if (cv != null) {
                // A copy is returned, so callers can't change the cached list.
                return cv.toMutableList()
            }
        }

        // no cache, load of new objects
        val result = mutableListOf<Calibration>()
        val scale = this.scale
        for (zoom in provider.minZoom..provider.maxZoom) {

            // correct scale
            val scaleZoom = provider.scale * scale
            // The factor is the provider's scaleFactor times the layer scale. For example, 2 and
            // 0.5 give exactly 1, and the calibration is used unscaled.
            if (scaleZoom != 1f) {
                result.add(provider.getCalibration(zoom).scale(scaleZoom))
            } else {
                result.add(provider.getCalibration(zoom))
            }
        }

        // save to cache and return
        cache = result
        return result.toMutableList()
    }

    public override fun isReady(): Boolean {
        // render current layer
        val ec = current
        if (ec != null) {
            addTile(ec, null, ec.zoom, 0, 0)
        }
        return true
    }

    override fun createTile(ec: Calibration, origX: Int, origY: Int, type: Int): TileImageRequest {
        // get range of tiles which has to be loaded
        val fitMin = provider.tileFor(origX, ec.zoom)
        val fitMax = provider.tileFor(origY, ec.zoom)
        val fit = ArrayList<CachedImage>()
        provider.fill(ec, fit, fitMin, fitMax, false)
        val ar: TileImageRequest = TileImageRequest(this, "", ec, fitMin, fitMax, ec.zoom)
        ar.setup(fit, provider)
        return ar
    }

    /** What the layer's map tells of itself: its provider's label and icon; it offers no styles. */
    fun sourceInfo(): MapSource.Info = MapSource.Info(MapSource.License(false), provider.id(), provider.icon())

    override fun toString(): String {
        return "MapLayerOnline [provider: $provider]"
    }

    /**
     * Loads a tile asked for the first time: its images are fetched from the map's server off the
     * main thread, then the tile gets the image on the main thread and the map is drawn again.
     */
    override fun loadTile(ir: TileImageRequest, affectsScreen: Boolean) {
        val images = ir.tiles
        if (!affectsScreen || images.isNullOrEmpty() || !ir.content().isInvalid()) return
        tileFetcher.execute {
            val image = images.first()
            try {
                HttpClientProvider.client.newCall(image.tile()).execute().use { response ->
                    if (response.isSuccessful) image.setData(response.body?.bytes())
                }
            } catch (e: java.io.IOException) {
                app.Logger4.w(e, "loadTile($ir)")
            }
            if (image.isValid() && !ir.isDestroyed()) {
                val content = TileContent.fromBytes(ir.source(), image.data)
                android.os.Handler(android.os.Looper.getMainLooper()).post { TileLoader2.store(ir, content) }
            }
        }
    }

    private companion object {
        /** Fetches the tiles of the online maps, one at a time. */
        val tileFetcher: java.util.concurrent.ExecutorService = java.util.concurrent.Executors.newSingleThreadExecutor()
    }
}

/** Tile [index] (column or row) of the map's grid at [zoom]: the world repeats east and west. */
private fun OnlineMapProvider.tileFor(index: Int, zoom: Int): Int {
    val tiles = 1 shl (zoom - minZoom()).coerceIn(0, 30)
    return Math.floorMod(index, tiles)
}

/**
 * Adds the image of tile [x], [y] of [ec]'s zoom to [images]: its URL for online use, or for
 * download when [offline], with the map's request headers. A zoom the map has no tiles of adds none.
 */
fun OnlineMapProvider.fill(ec: Calibration, images: MutableList<CachedImage>, x: Int, y: Int, offline: Boolean) {
    if (!hasZoom(ec.zoom)) return
    val params = if (offline) offlineParams else onlineParams
    val url = params.buildUrl(ec.zoom, x, y) ?: return
    val request = okhttp3.Request.Builder().url(url)
    params.headers.forEach { (name, value) -> request.header(name, value) }
    images.add(CachedImage(request.build()))
}
