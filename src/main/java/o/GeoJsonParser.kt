/*
 * Turns GeoJSON text into route and point records and hands each one to a ParseCallback. The read
 * method loads a file; parseJson then picks one of three paths: a collection under "features", a
 * single object whose "type" matches "feature", or a bare geometry with no properties. Each
 * feature goes through handleFeature, which has parseGeometry build the record, copies known
 * property keys onto it, and reports it to the callback. The callback and currentSource fields are
 * set only in parseJson, so handleFeature must not run before it. The companion's parseToTracks
 * runs a fresh parser with its own callback that collects the tracks.
 */
package o

import android.graphics.Color
import java.io.File
import java.io.IOException
import app.Logger4

/**
 * Utility class used for GeoJSON files parsing.
 */
class GeoJsonParser : ParserBase() {

    /**
     * Assigned only at the start of parseJson and read by handleFeature; every path to
     * handleFeature goes through parseJson, so the lateinit is set before use.
     */
    private lateinit var callback: ParseCallback

    // Always null
    private var currentSource: FileSource? = null
    private var featureConfig: FeatureConfig? = null

    /**
     * Returns null after parsing, even if parseJson caught and logged an error. Returns a message
     * string only when the file text is empty. Throws IOException when the source has no file or
     * the file does not exist.
     */
    override fun read(source: FileSource, callback: ParseCallback): String? {
        // get file
        val file = source.file
        if (file == null || !file.exists()) {
            throw IOException("Unable to open file " + source.file)
        }

        // read file to string
        val jsonData = readFileText(file.absolutePath)
        return if (StringValidator.isNotEmpty(jsonData)) {
            parseJson(jsonData, callback)
            null
        } else {
            "T:Unable to load JSON data"
        }
    }

    /**
     * Checks for geometry names by plain substring search, without parsing the JSON. Each name
     * that appears anywhere in the text, property values included, fires one handler call. For
     * example, text holding "MultiPolygon" also contains "Polygon", so both checks match and
     * onLine is called twice.
     */
    override fun parseGeometryType(handler: GeometryScan.GeometryHandler, geometryPath: String) {
        // read file content
        val jsonData = readFileText(geometryPath)
        if (!StringValidator.isNotEmpty(jsonData)) {
            return
        }

        // try to parse existence
        if (jsonData.contains("Point")) {
            handler.onPoint()
        }
        if (jsonData.contains("LineString")) {
            handler.onLine()
        }
        if (jsonData.contains("MultiLineString")) {
            handler.onLine()
        }
        if (jsonData.contains("Polygon")) {
            handler.onLine()
        }
        if (jsonData.contains("MultiPolygon")) {
            handler.onLine()
        }
    }

    /**
     * Decodes the whole file as UTF-8; the !! turns a null byte result from readBytes into a
     * NullPointerException.
     */
    private fun readFileText(filePath: String): String {
        return String(FileUtils2.readBytes(File(filePath))!!, StringsF.UTF_8)
    }

    /**
     * begin is sent before the try, and end runs in finally, so the callback gets end even when
     * parsing throws. Any exception is caught and logged, not rethrown, so callers never see a
     * parse failure. Features reported before the failure stay reported.
     */
    private fun parseJson(data: String, callback: ParseCallback) {
        this.callback = callback
        this.currentSource = null

        // send start of process
        callback.begin(null, null, null)

        try {
            // check data validity
            if (data.isEmpty()) {
                throw IOException("Unable to handle JSON data ('null' or empty)")
            }

            // try to parse JSON data
            val tags = JsonParser.parse(data) ?: JsonObject()
            // A "features" key wins over "type". For an object with only "type", a non-feature
            // value sends the whole object to handleFeature as a geometry with null properties. An
            // object with neither key is logged and yields nothing.
            if (tags.containsKey("features")) {
                parseFeatures(tags["features"] as JsonArray)
            } else if (tags.containsKey("type")) {
                if (StringUtils.matches("feature", tags["type"] as String?)) {
                    parseFeature(tags)
                } else {
                    handleFeature(null, tags)
                }
            } else {
                notifyUnknownTag(tags)
            }

        } catch (e: Exception) {
            val logConfig = LogCategory.default
            // Logging runs only when the configured minimum priority is at or below the message
            // level. The same check guards every log call in this class.
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                // log only beginning of the data
                val dataPart = data.substring(0, Math.min(data.length, 1000))
                Logger4.e(e, LogFormatter.format(logConfig, null), "parse($dataPart, $callback)")
            }
        } finally {
            callback.end(null)
        }
    }

    /**
     * Each element is cast to JsonObject. A non-object element throws ClassCastException, which
     * parseJson catches, so the remaining features are skipped.
     */
    private fun parseFeatures(array: JsonArray) {
        val count = array.size()
        for (i in 0 until count) {
            parseFeature(array[i] as JsonObject)
        }
    }

    private fun parseFeature(feature: JsonObject) {
        // A missing "properties" gives null and the feature is still handled. A missing "geometry"
        // fails the non-null cast and aborts the rest of the parse.
        val properties = feature["properties"] as JsonObject?
        val geometry = feature["geometry"] as JsonObject
        handleFeature(properties, geometry)
    }

    private fun handleFeature(properties: JsonObject?, geometry: JsonObject) {
        // parse geometry
        val extObject = parseGeometry(geometry)

        // check if we managed to "geometrize" object
        if (extObject == null) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "handleFeature($properties, $geometry), unable to parse geometry")
            }
            return
        }

        // Keys are applied in a fixed order, and later ones overwrite earlier ones. If both "desc"
        // and "description" are present, "description" wins. "Title" replaces "name", and
        // "Published" replaces "dateCreated" as the created date.
        if (properties != null) {
            //feature global properties
            if (properties.containsKey("dateCreated")) {
                extObject.createdDate = TimeParser.parse(JsonAccessor.read(properties, "dateCreated"))
            }
            if (properties.containsKey("desc")) {
                CoursePointUtils.setDescription(extObject, JsonAccessor.read(properties, "desc"))
            }
            if (properties.containsKey("description")) {
                CoursePointUtils.setDescription(extObject, JsonAccessor.read(properties, "description"))
            }
            // The link goes to one of three setters, checked in order: locus URL, gpsies URL, then
            // any other link as an external link.
            if (properties.containsKey("link")) {
                val link = JsonAccessor.read(properties, "link")
                if (DoubleChecks.isLocusUrl(link)) {
                    CoursePointUtils.setLocusLink(extObject, link)
                } else if (DoubleChecks.isGpsiesUrl(link)) {
                    CoursePointUtils.setLink(extObject, link)
                } else {
                    CoursePointUtils.setExternalLink(extObject, link)
                }
            }
            if (properties.containsKey("name")) {
                extObject.name = JsonAccessor.read(properties, "name")
            }
            if (properties.containsKey("src")) {
                val srcLink = JsonAccessor.read(properties, "src")
                CoursePointUtils.setExternalLink(extObject, srcLink)

                // check if source is formatted source
                if (srcLink.startsWith("http://www.gpsies.com/map.do?fileId=")) {
                    if (srcLink.endsWith(extObject.trackId)) {
                        // add name if not OK
                        extObject.name = ResourceUtils.getString(com.dradenia.locus.core.R.string.track)
                    }
                }
            }

            // do a check for special object
            val googleMapsUrl = JsonAccessor.read(properties, "Google Maps URL").takeIf { it.isNotBlank() }
            if (googleMapsUrl != null) {
                CoursePointUtils.setLink(extObject, googleMapsUrl, "Google Maps")
            }
            val title = JsonAccessor.read(properties, "Title").takeIf { it.isNotBlank() }
            if (title != null) {
                extObject.name = title
            }
            val published = JsonAccessor.read(properties, "Published").takeIf { it.isNotBlank() }
            if (published != null) {
                extObject.createdDate = TimeParser.parse(published)
            }
            val updated = JsonAccessor.read(properties, "Updated").takeIf { it.isNotBlank() }
            if (updated != null) {
                extObject.updatedDate = TimeParser.parse(updated)
            }

        }

        // notify found object
        if (extObject is ProfileRecord) {
            this.callback.onTrack(extObject, currentSource)
        } else if (extObject is TrackRecord) {
            this.callback.notifyTrack(extObject, currentSource)
        }
    }

    private fun parseGeometry(geom: JsonObject): RecordBase? {
        // A missing "type" becomes the string "null" through Kotlin's nullable toString, so it
        // reaches the unknown-type branch and returns null.
        val type = geom["type"].toString()
        return when (type) {
            "Point" -> {
                val myPoint = ProfileRecord()
                val coordinates = geom["coordinates"] as JsonArray
                // GeoJSON stores positions as [longitude, latitude], so index 1 is passed as the
                // latitude. Values here go straight to double, not through float as in addPoint.
                myPoint.addPoint(Location2(NumberConverter.toDouble(coordinates[1]),
                        NumberConverter.toDouble(coordinates[0])))
                CoursePointUtils.setIconStyle(myPoint, HardwareButtonPrefs.current().resolveValue())
                myPoint
            }
            "LineString" -> {
                val track = GeometryBuilder(defaultFlags())
                addPoints(track, geom["coordinates"] as JsonArray)
                // A builder that ends up with no points gives null, so handleFeature logs it and
                // reports nothing for this feature.
                if (track.build().pointCount() > 0) {
                    val area = track.build()
                    area.style = GeoDataStyle()
                    area
                } else {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null),
                                "handleGeometry($geom), problem with parse of Polygon")
                    }
                    null
                }
            }
            "MultiLineString" -> {
                val lString2 = GeometryBuilder(defaultFlags())
                val mls = geom["coordinates"] as JsonArray
                for (i in 0 until mls.size()) {
                    // A new ring is started before each component line, so the lines of one
                    // MultiLineString go into separate rings of one record.
                    lString2.beginRing()
                    addPoints(lString2, mls[i] as JsonArray)
                }
                if (lString2.build().pointCount() > 0) {
                    val area = lString2.build()
                    area.style = GeoDataStyle()
                    area
                } else {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null),
                                "handleGeometry($geom), problem with parse of MultiPolygon")
                    }
                    null
                }
            }
            "Polygon" -> {
                val area = GeometryBuilder(defaultFlags())
                addRings(area, geom["coordinates"] as JsonArray)
                if (area.build().pointCount() > 0) {
                    val geoArea = area.build()
                    geoArea.style = GeoDataStyle()
                    // Only polygon results get the light-gray color; line results keep the default
                    // new style.
                    geoArea.style!!.color = Color.LTGRAY
                    geoArea
                } else {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null),
                                "handleGeometry($geom), problem with parse of Polygon")
                    }
                    null
                }
            }
            "MultiPolygon" -> {
                val area = GeometryBuilder(defaultFlags())
                val multiMpgon = geom["coordinates"] as JsonArray
                for (i in 0 until multiMpgon.size()) {
                    // A ring is started per polygon, but addRings appends all rings of that
                    // polygon, holes included, one after another into the same ring.
                    area.beginRing()
                    addRings(area, multiMpgon[i] as JsonArray)
                }
                if (area.build().pointCount() > 0) {
                    val geoArea = area.build()
                    geoArea.style = GeoDataStyle()
                    geoArea.style!!.color = Color.LTGRAY
                    geoArea
                } else {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null),
                                "handleGeometry($geom), problem with parse of MultiPolygon")
                    }
                    null
                }
            }
            else -> {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logConfig, null),
                            "handleGeometry(), unknown geometry type:$type")
                }
                null
            }
        }
    }

    private fun addPoints(geom: GeometryBuilder, points: JsonArray) {
        for (i in 0 until points.size()) {
            addPoint(geom, points[i] as JsonArray)
        }
    }

    /**
     * Flattens every ring into the builder in order. For example, [[[0,0],[1,0],[1,1],[0,0]]] adds
     * four points, the closing point included.
     */
    private fun addRings(area: GeometryBuilder, rings: JsonArray) {
        for (i in 0 until rings.size()) {
            val points = rings[i] as JsonArray
            for (j in 0 until points.size()) {
                addPoint(area, points[j] as JsonArray)
            }
        }
    }

    private fun addPoint(area: GeometryBuilder, point: JsonArray) {
        // Coordinates pass through float before widening, so they keep only float precision. For
        // example, [14.5, 50.1, 230] gives latitude 50.1, longitude 14.5 and altitude 230.
        val lat = NumberConverter.toFloat(point[1]).toDouble()
        val lon = NumberConverter.toFloat(point[0]).toDouble()
        val loc = Location2(lat, lon)
        //third param is elevation
        if (point.size() > 2) {
            loc.altitude = NumberConverter.toFloat(point[2]).toDouble()
        }
        area.addPoint(loc, true)
    }

    private fun notifyUnknownTag(tags: JsonObject) {
        val logConfig = LogCategory.default
        // Logged at debug level only, since an unrecognized top-level object is not treated as an
        // error.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "notifyUnknownTag($tags), unknown JSON data")
        }
    }

    companion object {

        const val DEFAULT_SIZE = 8

        /**
         * Parse whole GeoJSON data and return all tracks included.
         */
        fun parseToTracks(data: String, fc: FeatureConfig? = null): List<TrackRecord> {
            val list = ArrayList<TrackRecord>()

            // check data validity
            if (data.isEmpty()) {
                // Empty input returns the empty list right away, without starting a parse or
                // calling any callback.
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logConfig, null), "parseToTracks($data), invalid data")
                }
                return list
            }

            // parse content
            val parser = GeoJsonParser()
            if (fc != null) {
                parser.featureConfig = fc
            }
            // The companion may call the private parseJson directly. Only onTrack2 does any work
            // here; the other overrides are empty.
            parser.parseJson(data, object : ParseCallback() {
                override fun onTrack2(gpxData: TrackRecord) {
                    // check if data are valid, then add
                    if (gpxData.pointCount() >= 2) {
                        list.add(gpxData)
                    }
                }

                override fun isFileSupported(file: File): Boolean {
                    return true
                }

                override fun onPrepare() {
                }

                override fun onComplete() {
                }

                override fun onPointFound(point: ProfileRecord) {
                }
            })
            // Because parseJson swallows errors, a failure partway through returns the tracks
            // collected up to that point rather than throwing.
            return list
        }
    }
}
