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

    override fun getDescription(): String? {
        return provider.name + " (" + provider.code + ")"
    }

    override fun getTimeout(): Long {
        return 50
    }

    override fun getZoomOffset(): Int {
        return provider.zoomOffset.value
    }

    override fun getObjects(force: Boolean): MutableList<Calibration> {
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
        for (zoom in provider.zoomLevels) {

            // correct scale
            val scaleZoom = provider.scaleFactor * scale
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
        return result
    }

    public override fun draw(): Boolean {
        // render current layer
        val ec = current
        if (ec != null) {
            val url = provider.getTileUrl(ec.zoom)
            drawObject(ec, url, ec.tileIndex)
        }
        return true
    }

    override fun createRequest(ec: Calibration, origX: Int, origY: Int, type: Int): ImageRequest2? {
        // get range of tiles which has to be loaded
        val fitMin = provider.tileFor(origX, ec.zoom)
        val fitMax = provider.tileFor(origY, ec.zoom)
        val fit = ArrayList<ImageRequest>()
        provider.fill(ec, fit, fitMin, fitMax, false)
        val ar: ImageRequest2 = ImageRequest2(this, "", ec, fitMin, fitMax, ec.zoom)
        ar.setup(fit, provider)
        return ar
    }

    override fun toString(): String {
        return "MapLayerOnline [provider: $provider]"
    }
}
