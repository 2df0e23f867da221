/*
 * Writes a layer's features as an ESRI Shapefile set in one folder, all named after baseName: the
 * cpg charset name, the dbf attribute table, the shp and shx geometry files, the prj projection
 * text and an xml metadata file. write drives the sequence: attributes first, then geometries
 * converted to a single shapefile kind, then projection and metadata. The dbf header and every dbf
 * record are built by walking the scheme columns with the same skip rules, so fields and values
 * stay aligned column by column. Geometry conversion picks one kind for the whole set, wraps
 * single lines and polygons into their multi forms and reverses the point order of non-empty
 * interior polygon rings before writing.
 */
package o

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Date
import kotlin.math.max
import o.Dataset.ProgressCallback
import o.ExportFormat.CoordinateDimension
import app.Logger4
import o.LayerMetadataWriter as MetadataWriter

/**
 * Export features to the ESRI ShapeFile format composed by shp, shx, dbf,
 * prj, cpg and xml files.
 */
public class ShpFileWriter(
    /**
     * Layer whose scheme, charset and features are exported.
     */
    private val source: DataSource,

    /**
     * Folder where the ESRI Shapefile components are written.
     */
    private val folder: File,

    /**
     * The base filename (without extension) used as file prefix for all the components.
     */
    private val baseName: String,

    /**
     * The projection SRID to set in the prj file.
     */
    private val srid: Int
) {
    /**
     * Coordinate dimension forced for the export; UNDEFINED detects it from the geometries.
     */
    private var dimensionOverride: CoordinateDimension = CoordinateDimension.UNDEFINED

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the folder is
     * ensured before the sidecar files below are prepared inside it; keep this block above them.
     */
    init {
        FileHelper.ensureFolder(folder)
    }

    /**
     * Each component path is built once, from baseName plus its extension, and passed through
     * sidecar, so constructing the writer already prepares all six files.
     */
    private val shpFile: File = sidecar(folder, "shp")
    private val dbfFile: File = sidecar(folder, "dbf")
    private val shxFile: File = sidecar(folder, "shx")
    private val prjFile: File = sidecar(folder, "prj")
    private val cpgFile: File = sidecar(folder, "cpg")
    private val xmlFile: File = sidecar(folder, "xml")

    /**
     * Write shapefile components then return true in case of success.
     */
    public fun write(
        features: List<Feature>,
        selection: ExportSelection,
        progress: ProgressCallback,
        precision: Int
    ): Boolean {
        // Any exception from the steps below is logged and turned into a false result; files
        // written by earlier steps stay on disk.
        try {
            // The cpg is written from the same charset that is handed to the dbf writer, so the
            // two agree.
            writeCpg(source.charset())
            writeDbf(features, selection, source.charset(), progress, precision)
            val geoTools: DataGroupNode = convertGeometries(features)
            // Dimension priority: an explicit override wins, then the first converted geometry,
            // then the dimension the source dataset reports; with no override and a first point
            // whose z is NaN, the result is XY.
            val dimension: CoordinateDimension = when {
                dimensionOverride != CoordinateDimension.UNDEFINED ->
                    dimensionOverride

                // Only the first converted geometry is inspected, so a z value in a later geometry
                // does not make the export XYZ.
                geoTools.geometryCount > 0 ->
                    dimensionOf(geoTools.get(0))

                else -> dimensionFromSource()
            }
            require(dimension != CoordinateDimension.UNDEFINED) { "Unknown type: $dimensionOverride" }
            // ShapeFile takes its target as a URL, so the absolute shp path is wrapped as a file
            // URL on localhost.
            val url = URL("file", "localhost", shpFile.absolutePath)
            val shapeFile = ShapeFile(url)
            // The shp body is written first, then the same geometry collection and coordinate
            // count are written again through a little-endian stream into the shx file.
            shapeFile.write(geoTools, dimension.dimensionCount(), progress)
            val writer = LittleEndianWriter(BufferedOutputStream(FileOutputStream(shxFile)))
            shapeFile.writeGeometries(geoTools, writer, dimension.dimensionCount())
            writeProjection()
            MetadataWriter.writeFile(source, xmlFile)
            return true
        } catch (e: Exception) {
            Logger4.e(e, "write()")
            return false
        }
    }

    /**
     * Create in the output folder the file baseName + "." + ext. For example
     * `photo.shp` if `baseName = "photo"` and `ext = "shp"`
     */
    private fun sidecar(base: File, ext: String): File {
        // The combined name is passed through FileHelper.safeFileName before the File is created,
        // and the file is prepared immediately.
        val name = FileHelper.safeFileName(baseName + "." + ext)
        val shp = File(base, name)
        FileHelper.prepareFile(shp)
        return shp
    }

    /**
     * Create the cpg file which indicates the charset used in the dbf file.
     */
    private fun writeCpg(charset: Charset) {
        // Only the charset name is written, encoded as US-ASCII, with nothing after it.
        cpgFile.writeText(charset.name(), StandardCharsets.US_ASCII)
    }

    /**
     * Builds the dbf header from the scheme, then writes one record per feature in list order,
     * reporting progress over the first half of the range because geometry writing follows. The
     * header and record loops must apply identical skips: ignored columns, GEOMETRY columns and
     * unnamed columns of null type produce neither a field nor a value, so a change in one loop
     * needs the same change in the other.
     */
    private fun writeDbf(
        features: List<Feature>,
        selection: ExportSelection,
        charset: Charset,
        progress: ProgressCallback?,
        precision: Int
    ) {
        // The writer is opened before the scheme check, and the finally block closes it even when
        // a missing scheme or an unsupported type aborts the export.
        val dbf = DbfWriter(dbfFile.absolutePath)
        try {
        val scheme = source.scheme()
            ?: throw IllegalArgumentException("Layer without scheme")
        val fields = ArrayList<DbfField>().apply {
            for (i in 0 until scheme.fieldCount()) {
                if (!scheme.isIgnored(i)) {
                    val type = scheme.attributeType(i)

                    // DBF field names are limited to 10 characters and must be unique.
                    val baseFieldName: String = if (i == scheme.attachmentIndex()) {
                        "Attachments"
                    } else {
                        scheme.fieldName(i)
                    }
                    // The predicate reports a clash when check equals the name of a field already
                    // added, after that name's trailing NUL padding is trimmed and it is cut to 10
                    // characters.
                    val validatedName = baseFieldName.toUniqueName { check ->
                        map { it.name.toString().trimEnd('\u0000').take(10) }.contains(check)
                    }
                    when {
                        type == AttributeType.BOOLEAN -> {
                            add(DbfField(validatedName, 'L', 1, 0))
                        }

                        type == AttributeType.INTEGER || type == AttributeType.AUTONUMBERING ||
                                (type.hasValueClass() && type.valueClass() == Int::class.javaPrimitiveType) -> {
                            // A declared width of 0 becomes 11; for example width 0 gives N(11,0)
                            // and width 6 gives N(6,0).
                            val length = zeroToDefault(11)(scheme.width(i))
                            add(DbfField(validatedName, 'N', length, 0))
                        }

                        type == AttributeType.DOUBLE || type.isDouble() ||
                                (type.hasValueClass() && type.valueClass() == Double::class.javaPrimitiveType) -> {
                            // Doubles use a fixed total width of 33, with the decimal count
                            // derived from the requested precision.
                            val decimals = Strings.decimalsFor(precision)
                            add(DbfField(validatedName, 'N', 33, decimals))
                        }

                        type == AttributeType.STRING || type == AttributeType.ENUM ||
                                (type.hasValueClass() && type.valueClass() == String::class.java) -> {
                            // Text width is the longest value in bytes, at least the declared
                            // width, capped at 254.
                            val maxWidth = columnWidth(features, i, scheme.width(i))
                            add(DbfField(validatedName, 'C', maxWidth, 0))
                        }

                        type == AttributeType.DATE -> {
                            // The width is the length of the current date formatted with the
                            // shared date-time pattern, so it fits values formatted later with the
                            // same pattern whenever that pattern gives a fixed length.
                            val width = CoordinateDimension.dateTimeFormat()
                                .format(Date()).length
                            add(DbfField(validatedName, 'C', width, 0))
                        }

                        type == AttributeType.DATE_ONLY -> {
                            val width = CoordinateDimension.dateFormat().format(Date()).length
                            // Date-only columns get a native 'D' field sized by the date pattern's
                            // output length.
                            add(DbfField(validatedName, 'D', width, 0))
                        }

                        // Geometry columns are stored in the shp file and get no dbf field.
                        type == AttributeType.GEOMETRY -> { /* continue */
                        }

                        // Any other known type aborts the whole export.
                        type != null -> {
                            throw Exception("unsupported attribute type: $type")
                        }

                        else -> {
                            // A column with no type falls back to a text field, but only when it
                            // has a name.
                            AppLogger.logError(LOG_TAG, "writeDbf(), unknown columnType, name:" + validatedName)
                            if (validatedName.isNotEmpty()) {
                                val maxWidth = columnWidth(features, i, scheme.width(i))
                                add(DbfField(validatedName, 'C', maxWidth, 0))
                            }
                        }
                    }
                }
            }
        }
        dbf.setCharset(charset)
        dbf.writeHeader(fields, features.size)
        // The same list is reused for every feature and cleared first, so each record holds only
        // that feature's values, in header order.
        val record = ArrayList<Any>()
        for (i in features.indices) {
            val feature = features[i]
            record.clear()
            for (j in 0 until scheme.fieldCount()) {
                if (!scheme.isIgnored(j)) {
                    // The attachment column collects the feature's attachment files for the
                    // selection using the output folder, prepares them and stores their joined
                    // paths as the value.
                    if (j == scheme.attachmentIndex()) {
                        val collected: List<File> =
                            AttachmentCollector.collect(feature, source, selection, folder)
                        AttachmentCollector.prepare(collected)
                        val path = AttachmentCollector.join(collected)
                        record.add(path)
                    } else {
                        val type = scheme.attributeType(j)
                        when {
                            // Booleans share the integer path; a missing value is written as 0.
                            type == AttributeType.INTEGER || type == AttributeType.BOOLEAN ||
                                    type == AttributeType.AUTONUMBERING ||
                                    (type.hasValueClass() && type.valueClass() == Int::class.javaPrimitiveType) -> {
                                val integer: Any? = feature.attribute(j)
                                val value = integer ?: 0
                                record.add(value)
                            }

                            type == AttributeType.DOUBLE || type.isDouble() ||
                                    (type.hasValueClass() && type.valueClass() == Double::class.javaPrimitiveType) -> {
                                // Values go through their string form and a parse; missing or
                                // unparsable text becomes 0.0, so "3.5" gives 3.5 and "abc" gives
                                // 0.0.
                                val text: String? = feature.attribute(j)?.toString()
                                var value: Double = text?.toDoubleOrNull() ?: 0.0
                                record.add(value)
                            }

                            type == AttributeType.DATE -> {
                                // A missing date becomes an empty string; a non-null value is cast
                                // to Date, so any other type throws and fails the export.
                                val date: Any? = feature.attribute(j)
                                record.add(
                                    if (date == null) ""
                                    else CoordinateDimension.dateTimeFormat()
                                        .format(date as Date)
                                )
                            }

                            type == AttributeType.DATE_ONLY -> {
                                // The safe cast means a non-Date value is written as an empty
                                // string instead of failing.
                                val date: Date? = feature.attribute(j) as? Date
                                val text: String? = date?.let { CoordinateDimension.dateFormat().format(it) }
                                record.add(text ?: "")
                            }

                            type == AttributeType.STRING || type == AttributeType.ENUM ||
                                    (type.hasValueClass() && type.valueClass() == String::class.java) -> {
                                val value: Any? = feature.attribute(j)
                                when (value) {
                                    null -> record.add("")
                                    is String -> record.add(value)
                                    else -> record.add(value.toString())
                                }
                            }

                            // Mirrors the header fallback: an untyped column contributes a value
                            // only when its name is non-empty, which keeps records aligned with
                            // fields.
                            type == null -> {
                                if (scheme.fieldName(j).isNotEmpty()) {
                                    val value: Any? = feature.attribute(j)
                                    when (value) {
                                        null -> record.add("")
                                        is String -> record.add(value)
                                        else -> record.add(value.toString())
                                    }
                                }
                            }
                        }
                    }
                }
            }
            dbf.writeRecord(record)
            // Progress runs from 0 to 49; with 10 features the last record (i = 9) reports 9 * 100
            // / 10 / 2 = 45.
            progress?.onProgress((i * 100.0 / features.size / 2.0).toInt())
        }
        } finally {
            dbf.close()
        }
    }

    /**
     * For example, a longest value of 300 bytes with declared width 20 gives 300, which is logged
     * and cut to 254; a longest value of 6 bytes with declared width 10 gives 10.
     */
    private fun columnWidth(features: List<Feature>, i: Int, min: Int): Int {
        var width = max(maxByteLength(features, i), min)
        if (width > 254) {
            AppLogger.logWarning(LOG_TAG, "writeDbf(), max length too long, truncate")
            width = 254
        }
        return width
    }

    /**
     * Each value's string form is measured in UTF-8 bytes, and null counts as 0; the result is at
     * least 1, so an all-null column still gets width 1.
     */
    private fun maxByteLength(features: List<Feature>, col: Int): Int {
        var maxLength = 0
        for (i in features.indices) {
            var length = 0
            val attribute = features[i].attribute(col)
            if (attribute != null) {
                length = attribute.toString().toByteArray(StandardCharsets.UTF_8).size
            }
            if (length > maxLength) {
                maxLength = length
            }
        }
        return max(1, maxLength)
    }

    private fun writeProjection() {
        // An SRID missing from the projection list, or one without WKT, throws here; write then
        // returns false with the cpg, dbf, shp and shx files already written.
        val projection = Strings.instance().projections().find(srid)!!.wkt()!!
        val bytes = projection.toByteArray(StandardCharsets.UTF_8)
        FileHelper.writeBytes(bytes, prjFile)
    }

    /**
     * Return XYZ if some coordinate has a z-value, otherwise XY
     */
    private fun dimensionOf(gt: Geometry): CoordinateDimension {
        for (p in gt.coordinates()) {
            if (!java.lang.Double.isNaN(p.zValue())) {
                return CoordinateDimension.XYZ
            }
        }
        return CoordinateDimension.XY
    }

    /**
     * Return XYZ if the source dataset reports three dimensions, otherwise XY
     */
    private fun dimensionFromSource(): CoordinateDimension {
        // Throws if the source has no dataset; any reported size other than 3 maps to XY.
        val scheme = source.dataset()!!
        val size = scheme.geometryInfo().dimension(source)
        return if (size == 3) CoordinateDimension.XYZ else CoordinateDimension.XY
    }

    /**
     * Convert the feature geometries to the single geometry kind written in the shp file.
     *
     * Features without geometry raise an IllegalArgumentException, mixed geometry
     * types raise an Exception.
     */
    private fun convertGeometries(features: List<Feature>): DataGroupNode {
        // One slot per feature, filled in feature order so geometries line up with the dbf
        // records.
        val gts = arrayOfNulls<Geometry>(features.size)
        // Replaced by each geometry's own factory inside the loop; the initial converter only
        // builds the result when the list is empty.
        var gz = CoordinateConverter()
        val kind = geometryKind(features)
        // 31 is KIND_MULTI_TYPE: mixed geometry types are rejected before any conversion.
        if (kind == 31) throw Exception("validateGeometries(), unsupported geometry collection")
        for (i in features.indices) {
            val gt = features[i].geometry() ?: throw IllegalArgumentException(
                "Feature ${features[i]}" + " without valid geometry"
            )
            gz = gt.factory()
            when (kind) {
                // All-empty input becomes one empty collection per feature.
                KIND_EMPTY ->
                    gts[i] = gz.createCollection(arrayOf())

                KIND_POINT ->
                    gts[i] = if (gt is GeometryPoint) gt else gz.createPoint(null)

                // Points are wrapped as single-member multipoints; geometries that are neither
                // points nor envelopes become empty multipoints.
                KIND_ENVELOPE ->
                    gts[i] = when (gt) {
                        is GeometryPoint -> gz.createMultiPoint(arrayOf(gt))
                        is Envelope -> gt
                        else -> gz.createMultiPoint(arrayOf())
                    }

                // Single line strings are wrapped into a multi line string; anything that is not a
                // line becomes an empty one.
                KIND_LINE_STRING ->
                    gts[i] = when (gt) {
                        is MultiLineStringGeometry -> gt
                        is LineStringGeometry -> gz.createMultiLineString(arrayOf(gt))
                        else -> gz.createMultiLineString(arrayOf())
                    }

                // Both polygon forms end as multipolygons whose members pass through
                // convertPolygon; other geometries become empty multipolygons.
                KIND_MULTI_POLYGON -> {
                    gts[i] = when (gt) {
                        is MultiPolygonGeometry -> convertMultiPolygon(gt)
                        is GeometryContainer -> {
                            // Convert to multi-polygon by adding the single polygon
                            val gc: MultiPolygonGeometry = gz.createMultiPolygon(arrayOf(gt))
                            convertMultiPolygon(gc)
                        }

                        else -> gz.createMultiPolygon(arrayOf())
                    }
                }
            }
        }
        return gz.createCollection(gts)
    }

    /**
     * Return the geometry kind of the features: the first line or polygon-like geometry
     * decides it, otherwise KIND_POINT when all are points, KIND_EMPTY when all are empty
     * and KIND_MULTI_TYPE for anything else.
     */
    private fun geometryKind(features: List<Feature>): Int {
        // isPoint stays true only while every geometry is a point, and isEnvelope only while every
        // geometry is empty; an empty feature list leaves both true and yields KIND_POINT.
        var isPoint = true
        var isEnvelope = true
        for (feature in features) {
            val gt = feature.geometry() ?: throw IllegalArgumentException(
                "Feature ${feature}" + " without valid geometry"
            )
            if (isPoint && gt !is GeometryPoint) isPoint = false
            if (isEnvelope && !gt.isEmpty()) isEnvelope = false
            // The first envelope, polygon or line decides at once without checking the rest, so
            // [point, line, polygon] gives KIND_LINE_STRING, and conversion then turns the point
            // and the polygon into empty multi line strings.
            when (gt) {
                is Envelope -> return KIND_ENVELOPE
                is GeometryContainer -> return KIND_MULTI_POLYGON
                is MultiPolygonGeometry -> return KIND_MULTI_POLYGON
                is LineStringGeometry -> return KIND_LINE_STRING
                is MultiLineStringGeometry -> return KIND_LINE_STRING
            }
        }
        return when {
            isPoint -> KIND_POINT
            isEnvelope -> KIND_EMPTY
            else -> KIND_MULTI_TYPE
        }
    }

    private fun convertMultiPolygon(hm: MultiPolygonGeometry): MultiPolygonGeometry {
        // Every member is cast to GeometryContainer, so a member of another type throws
        // ClassCastException.
        val hqs = arrayOfNulls<GeometryContainer>(hm.geometryCount)
        for (i in 0 until hm.geometryCount) {
            val gt = hm.get(i) as GeometryContainer
            hqs[i] = convertPolygon(gt)
        }
        return hm.factory().createMultiPolygon(hqs)
    }

    private fun convertPolygon(hq: GeometryContainer): GeometryContainer {
        // Empty polygons are returned unchanged.
        if (hq.isEmpty()) return hq
        val hes = arrayOfNulls<LinearRing>(hq.interiorRingCount())
        // The exterior and the interior rings are reversed according to their orientation
        val he = if (GeometryUtils.isEmpty(hq.exteriorRing().coordinates()))
            convertRing(hq.exteriorRing())
        else hq.exteriorRing()

        // Interior rings with coordinates are reversed; empty ones are kept as they are.
        for (i in 0 until hq.interiorRingCount()) {
            if (!GeometryUtils.isEmpty(hq.interiorRing(i).coordinates())) {
                hes[i] = convertRing(hq.interiorRing(i))
            } else {
                hes[i] = hq.interiorRing(i)
            }
        }
        return hq.factory().createPolygon(he, hes)
    }

    private fun convertRing(he: LinearRing): LinearRing {
        // Builds a ring with the points in reverse order: A, B, C, A becomes A, C, B, A, so a
        // closed ring stays closed.
        val coordinates = arrayOfNulls<Coordinate>(he.pointCount())
        for (i in 0 until he.pointCount()) {
            coordinates[i] = he.coordinate(he.pointCount() - i - 1)
        }
        return he.factory().createLinearRing(coordinates)
    }

    companion object {
        const val ZERO_REPLACEMENT = 8

        /**
         * Kind codes returned by geometryKind and matched in convertGeometries; the literal 31
         * checked there must stay equal to KIND_MULTI_TYPE.
         */
        private const val KIND_EMPTY = 0
        private const val KIND_POINT = 1
        private const val KIND_LINE_STRING = 3 // Line strings and multi line strings
        private const val KIND_MULTI_POLYGON = 5 // Polygons and multi polygons
        private const val KIND_ENVELOPE = 8
        private const val KIND_MULTI_TYPE = 31 // Mixed geometry types

        /**
         * Returns a mapper rather than a value: zeroToDefault(11)(0) is 11 and
         * zeroToDefault(11)(7) is 7.
         */
        private fun zeroToDefault(default: Int): (Int) -> Int = { if (it == 0) default else it }
        private const val LOG_TAG = "ShpFileWriter"
    }
}
