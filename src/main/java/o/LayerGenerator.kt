package o
import app.Logger4
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class LayerGenerator(model: WmsService) : ModelHolder<WmsService>(model) {

    override fun getVersion(): Int = TODO("not implemented")

    override fun writeObject(writer: ObjectWriter) {
        TODO("not implemented")
    }

    override fun readObject(version: Int, reader: ObjectReader) {
        TODO("not implemented")
    }

    fun generateLayers(): MutableList<Calibration> {

        // prepare output list
        val list = ArrayList<Calibration>()

        // prepare basic (without scale)
        val epsg = document.currentCrs.epsg
        var bounds = document.boundingBox
        val bbox4326 = document.capabilityHandler.layer.findBoundingBox(epsg)
        val proj = CrsHelper.getManager().findById(epsg)?.definition
        val logConfig = LogCategory.default
        // The guard skips building the message string when DEBUG is disabled.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                    "generateLayers(), CRS: $epsg, proj: $proj, bbox: $bounds, bboxCrs: $bbox4326")
        }
        // Without a projection definition, no level can be calibrated, so an empty list is
        // returned rather than null.
        if (proj == null) {
            val errorConfig = LogCategory.default
            if (errorConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(errorConfig, null),
                        "generateLayers(), unable to get definition of ${document.currentCrs.epsg} projection")
            }
            return list
        }

        // fix for EPSG:3857
        if (epsg == 3857) {
            // A 360 x 180 box is a whole-world extent in degrees, not in EPSG:3857 units. With no
            // CRS-specific box, it is replaced by the CRS's own bounds. If those are unknown, the
            // box is kept as it is.
            if (bounds!!.width() == 360.0 && bounds.height() == 180.0 && bbox4326 == null) {
                val crsBounds = CrsHelper.boundsOf(0)
                if (crsBounds != null) {
                    val boundsConfig = LogCategory.default
                    if (boundsConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(boundsConfig, null),
                                "generateLayers(), invalid bounds for 3857, using CrsBounds")
                    }
                    // (the web mercator world's bounds, in its metres already)
                    bounds = BoundsHolder(crsBounds.minX, crsBounds.minY, crsBounds.maxX, crsBounds.maxY)
                }
            }
        }

        // scale in internal space and tiles count
        var w: Double
        var h: Double
        var wInt: Int
        var hInt: Int

        // iterate over all possible zoom levels
        for (l in MapTypes.DEFAULT.minIndex()..MapTypes.DEFAULT.maxIndex()) {
            // determine scale
            val scale = MapControl.scaleOfZoom(l)

            // determine size
            if (bbox4326 != null && epsg == 3857) {
                // convert size in meters to degrees (111194.93 m per degree on a sphere of radius 6371 km)
                w = (bbox4326.maxX - bbox4326.minX) / 111194.92664455873
                w = (w * scale / document.maxWidth).toInt() + 1.0
                // The height goes straight into a tile count, which the following lines turn into
                // pixels.
                hInt = ((bbox4326.maxY - bbox4326.minY) / 111194.92664455873 * scale / document.maxHeight).toInt() + 1
                wInt = w.toInt() * document.maxWidth
                hInt *= document.maxHeight

            } else {
                // for other maps, we can find tiles just from original bounding box
                w = (bounds!!.width() * scale / document.maxWidth).toInt() + 1.0
                h = (bounds.height() * scale / document.maxHeight).toInt() + 1.0
                wInt = w.toInt() * document.maxWidth
                hInt = h.toInt() * document.maxHeight
            }

            // create calibration
            val calibration = Calibration().apply {
                name = l.toString()
                // Sizes are in pixels and are always whole multiples of the tile size.
                xMax = wInt.toLong()
                yMax = hInt.toLong()
                xStepValue = document.maxWidth.toFloat()
                yStepValue = document.maxHeight.toFloat()
                this.proj4 = proj

                // add calibration points
                if (bbox4326 != null) {
                    // Pixel row 0 is tied to maxY, so y grows downward as the Y coordinate falls.
                    addPoint(CalibrationPoint(0.0, 0.0,
                            bbox4326.minX, bbox4326.maxY))
                    addPoint(CalibrationPoint(wInt.toDouble(), 0.0,
                            bbox4326.maxX, bbox4326.maxY))
                    addPoint(CalibrationPoint(0.0, hInt.toDouble(),
                            bbox4326.minX, bbox4326.minY))
                    addPoint(CalibrationPoint(wInt.toDouble(), hInt.toDouble(),
                            bbox4326.maxX, bbox4326.minY))
                } else {
                    // In this branch pixel row 0 is also tied to maxY.
                    addPoint(CalibrationPoint(0.0, 0.0,
                            bounds.minX, bounds.maxY))
                    addPoint(CalibrationPoint(wInt.toDouble(), 0.0,
                            bounds.maxX, bounds.maxY))
                    addPoint(CalibrationPoint(0.0, hInt.toDouble(),
                            bounds.minX, bounds.minY))
                    addPoint(CalibrationPoint(wInt.toDouble(), hInt.toDouble(),
                            bounds.maxX, bounds.minY))
                    // (calibrations built from the plain bounding box were marked simple: the built
                    // Calibration holds no such mark)
                }
            }

            // we process this level, see if we can store it
            if (calibration.confirmLoad() && calibration.isReady()) {
                // Levels that fail validation are skipped, so the list can have gaps or be empty.
                list += calibration
            }
        }

        // return result
        return list
    }

    fun hasLayers(): Boolean {
        // Requires params to hold at least one entry. Entry 0 is also what gets sent as LAYERS.
        val layer = document.queryLayers[0]
        return !layer.isBlank()
    }

    /**
     * Create cached image for given image request.
     */
    fun createMapSource(imageRequest: TileImageRequest): CachedImage {
        // prepare URL builder to initialize HTTP task
        var edUrl = document.capabilityHandler.request.mapRequest.url
        // A single trailing '?' is dropped, so "…/wms?" is passed on as "…/wms".
        if (edUrl.endsWith("?")) {
            edUrl = edUrl.dropLast(1)
        }
        val builder = edUrl.toHttpUrl().newBuilder()

        // fill essential information
        builder.addQueryParameter("SERVICE", "WMS")
        builder.addQueryParameter("VERSION", document.version)
        builder.addQueryParameter("REQUEST", "GetMap")
        this.addCrsParameter(builder)
        builder.addQueryParameter("FORMAT", document.capabilityHandler.request.mapRequest.dataFormat)
        builder.addQueryParameter("LAYERS", document.queryLayers[0])
        if (document.getVersion() >= WmsService.WmsVersion.V_1_3_0) {
            // From 1.3.0 on, a style list of only commas is sent empty; the pattern matches "",
            // "," and ",,,". Older versions get the value unchanged.
            if (document.queryLayers[1].matches("^,*$".toRegex())) {
                builder.addQueryParameter("STYLES", "")
            } else {
                builder.addQueryParameter("STYLES", document.queryLayers[1])
            }
        } else {
            builder.addQueryParameter("STYLES", document.queryLayers[1])
        }
        // TRANSPARENT is added only when the service URL does not already mention it.
        if (!StringUtils.containsText(document.capabilityHandler.request.mapRequest.url, "transparent", true)) {
            builder.addQueryParameter("TRANSPARENT",
                    if (document.isTransparent()) "true" else "false")
        }

        // add call-specific parameters
        document.imageParams.writeParams(builder, imageRequest)

        // build request from prepared URL
        val mutUrl = document.buildUrl(builder)

        // return prepared map source
        return CachedImage(mutUrl)
    }

    /**
     * Add CRS parameter to WMS query.
     */
    fun addCrsParameter(builder: HttpUrl.Builder) {
        // Versions before 1.3.0 send SRS; 1.3.0 and later send CRS, as the
        // WMS standard renamed this parameter.
        if (document.version.contains("1.0.") || document.version.contains("1.1.")) {
            builder.addQueryParameter("SRS", document.currentCrs.text)
        } else {
            builder.addQueryParameter("CRS", document.currentCrs.text)
        }
    }

}
