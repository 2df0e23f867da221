package o
import app.Logger4

class LayerGenerator(model: WmsProvider2) : ModelHolder<WmsProvider2>(model) {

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
        val epsg = model.crs.code()
        var bounds = model.layerInfo.capabilities.boundingBox()
        val bbox4326 = model.layerInfo.capabilities.boundingBoxFor(epsg)
        val proj = CrsHelper.projection().definitions().projectionName(epsg)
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
                        "generateLayers(), unable to get definition of ${model.crs.code()} projection")
            }
            return list
        }

        // fix for EPSG:3857
        if (epsg == 3857) {
            // A 360 x 180 box is a whole-world extent in degrees, not in EPSG:3857 units. With no
            // CRS-specific box, it is replaced by the CRS's own bounds. If those are unknown, the
            // box is kept as it is.
            if (bounds.width() == 360.0 && bounds.height() == 180.0 && bbox4326 == null) {
                val crsBounds = CrsHelper.bounds(epsg)
                if (crsBounds != null) {
                    val boundsConfig = LogCategory.default
                    if (boundsConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(boundsConfig, null),
                                "generateLayers(), invalid bounds for 3857, using CrsBounds")
                    }
                    bounds = BoundsTransformer.transform(
                            RectD(crsBounds.minX(), crsBounds.minY(), crsBounds.maxX(), crsBounds.maxY()), epsg)
                }
            }
        }

        // scale in internal space and tiles count
        var w: Double
        var h: Double
        var wInt: Int
        var hInt: Int

        // iterate over all possible zoom levels
        for (l in MapTypes.minLevel()..MapTypes.maxLevel()) {
            // determine scale
            val scale = ZoomValue.scaleFor(l).toDouble()

            // determine size
            if (bbox4326 != null && epsg == 3857) {
                // convert size in meters to degrees (111194.93 m per degree on a sphere of radius 6371 km)
                w = (bbox4326.maxX() - bbox4326.minX()) / 111194.92664455873
                w = (w * scale / model.tileWidth()).toInt() + 1.0
                // The height goes straight into a tile count, which the following lines turn into
                // pixels.
                hInt = ((bbox4326.maxY() - bbox4326.minY()) / 111194.92664455873 * scale / model.tileHeight()).toInt() + 1
                wInt = w.toInt() * model.tileWidth()
                hInt *= model.tileHeight()

            } else {
                // for other maps, we can find tiles just from original bounding box
                w = (bounds!!.width() * scale / model.tileWidth()).toInt() + 1.0
                h = (bounds.height() * scale / model.tileHeight()).toInt() + 1.0
                wInt = w.toInt() * model.tileWidth()
                hInt = h.toInt() * model.tileHeight()
            }

            // create calibration
            val calibration = Calibration().apply {
                setLevel(l)
                // Sizes are in pixels and are always whole multiples of the tile size.
                sizeX = wInt.toLong()
                sizeY = hInt.toLong()
                tileWidth = model.tileWidth().toFloat()
                tileHeight = model.tileHeight().toFloat()
                this.proj = proj

                // add calibration points
                if (bbox4326 != null) {
                    // Pixel row 0 is tied to maxY, so y grows downward as the Y coordinate falls.
                    addPoint(CalibrationPoint(0.0, 0.0,
                            bbox4326.minX(), bbox4326.maxY()))
                    addPoint(CalibrationPoint(wInt.toDouble(), 0.0,
                            bbox4326.maxX(), bbox4326.maxY()))
                    addPoint(CalibrationPoint(0.0, hInt.toDouble(),
                            bbox4326.minX(), bbox4326.minY()))
                    addPoint(CalibrationPoint(wInt.toDouble(), hInt.toDouble(),
                            bbox4326.maxX(), bbox4326.minY()))
                } else {
                    // In this branch pixel row 0 is tied to minY.
                    addPoint(CalibrationPoint(0.0, 0.0,
                            bounds.minX, bounds.minY))
                    addPoint(CalibrationPoint(wInt.toDouble(), 0.0,
                            bounds.maxX, bounds.minY))
                    addPoint(CalibrationPoint(0.0, hInt.toDouble(),
                            bounds.minX, bounds.maxY))
                    addPoint(CalibrationPoint(wInt.toDouble(), hInt.toDouble(),
                            bounds.maxX, bounds.maxY))
                    // Only calibrations built from the plain bounding box are marked simple.
                    setSimple(true)
                }
            }

            // we process this level, see if we can store it
            if (calibration.isValid()) {
                // Levels that fail validation are skipped, so the list can have gaps or be empty.
                list += calibration
            }
        }

        // return result
        return list
    }

    fun hasLayers(): Boolean {
        // Requires params to hold at least one entry. Entry 0 is also what gets sent as LAYERS.
        val layer = model.params[0]
        return !layer.isBlank()
    }

    /**
     * Create cached image for given image request.
     */
    fun createMapSource(imageRequest: ImageRequest2): CachedImage {
        // prepare URL builder to initialize HTTP task
        var edUrl = model.layerInfo.operations.mapRequest.serviceUrl()
        // A single trailing '?' is dropped, so "…/wms?" is passed on as "…/wms".
        if (edUrl.endsWith("?")) {
            edUrl = edUrl.dropLast(1)
        }
        val builder = bBD.write(edUrl)
                .MediaMetadataCompat()

        // fill essential information
        builder.`MediaBrowserCompat$CustomActionResultReceiver`("SERVICE", "WMS")
        builder.`MediaBrowserCompat$CustomActionResultReceiver`("VERSION", model.versionName.toString())
        builder.`MediaBrowserCompat$CustomActionResultReceiver`("REQUEST", "GetMap")
        this.addCrsParameter(builder)
        builder.`MediaBrowserCompat$CustomActionResultReceiver`("FORMAT", model.layerInfo.operations.mapRequest.format())
        builder.`MediaBrowserCompat$CustomActionResultReceiver`("LAYERS", model.params[0])
        if (model.version >= WmsProvider2.Version.V_1_3_0) {
            // From 1.3.0 on, a style list of only commas is sent empty; the pattern matches "",
            // "," and ",,,". Older versions get the value unchanged.
            if (model.params[1].matches("^,*$".toRegex())) {
                builder.`MediaBrowserCompat$CustomActionResultReceiver`("STYLES", "")
            } else {
                builder.`MediaBrowserCompat$CustomActionResultReceiver`("STYLES", model.params[1])
            }
        } else {
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("STYLES", model.params[1])
        }
        // TRANSPARENT is added only when the service URL does not already mention it.
        if (!StringUtils.containsText(model.layerInfo.operations.mapRequest.serviceUrl(), "transparent")) {
            builder.write("TRANSPARENT",
                    if (model.isTransparent()) "true" else "false")
        }

        // add call-specific parameters
        model.requestParams.fill(builder, imageRequest)

        // build request from prepared URL
        val mutUrl = model.buildUrl(builder)

        // return prepared map source
        return CachedImage(mutUrl)
    }

    /**
     * Add CRS parameter to WMS query.
     */
    fun addCrsParameter(builder: bBD.read) {
        // Versions named 1.1.x send SRS; every other version, including 1.3.0, sends CRS, as the
        // WMS standard renamed this parameter.
        if (model.versionName.contains("1.1.")) {
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("SRS", model.crs.name())
        } else {
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("CRS", model.crs.name())
        }
    }

}
