package o

import app.LayerDb
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/*
 * What the shapefile export (ShpFileWriter) asks of the layer, its scheme and its geometries,
 * under the names the writer gives them: the exported layer is a data layer of the project
 * database, its columns are the layer scheme's, its geometries the app's own.
 */

/** The layer whose scheme, charset and features are exported: a data layer of the project. */
typealias DataSource = LayerDb

/** Charset of the layer's texts, written to the cpg and used for the dbf. */
fun LayerDb.charset(): java.nio.charset.Charset = getEncoding()

/** Columns of the layer. */
fun LayerDb.scheme(): LayerScheme? = getScheme()

/** The data set the layer's geometries come from (used when there are no features to look at). */
fun LayerDb.dataset(): Dataset? = LayerDataset

/* COLUMNS OF THE SCHEME, BY INDEX */

/** Number of columns, reserved ones included. */
fun LayerScheme.fieldCount(): Int = size()

/** The row id is the database's own, not an attribute of the feature: it is not exported. */
fun LayerScheme.isIgnored(index: Int): Boolean = index == getIdColumnIndex()

fun LayerScheme.attributeType(index: Int): AttributeType = getAttribute(index).getType()

/** Index of the attachments column, -1 when the layer has none. */
fun LayerScheme.attachmentIndex(): Int = getAttachmentsIndex()

fun LayerScheme.fieldName(index: Int): String = getName(index)

/** Width of the column; the scheme keeps none, so 0 (the writer picks its default). */
@Suppress("UNUSED_PARAMETER")
fun LayerScheme.width(index: Int): Int = 0

/* ATTRIBUTE TYPES */

/** True when the values of this type are of one plain class (number or text). */
fun AttributeType?.hasValueClass(): Boolean = valueClass() != null

/** Class of the values of this type, by its column type: int, double or String. */
fun AttributeType?.valueClass(): Class<*>? = when (this?.sqlType) {
    "INTEGER" -> Int::class.javaPrimitiveType
    "DOUBLE" -> Double::class.javaPrimitiveType
    "TEXT" -> String::class.java
    else -> null
}

/** True for decimal types, the measured ones (length, area, dilution ...) included. */
fun AttributeType?.isDouble(): Boolean = this?.sqlType == "DOUBLE"

/* NAMES */

/**
 * This name cut to the 10 characters a dbf field name may have; when [isTaken] says it is used
 * already, the end is replaced by "_1", "_2" ... until a free one is found.
 */
fun String.toUniqueName(isTaken: (String) -> Boolean): String {
    val base = take(10)
    if (!isTaken(base)) {
        return base
    }
    var i = 1
    while (true) {
        val suffix = "_$i"
        val candidate = take(10 - suffix.length) + suffix
        if (!isTaken(candidate)) {
            return candidate
        }
        i++
    }
}

/* PROJECTIONS */

/** The coordinate-system routines (the object itself). */
fun Strings.instance(): Strings = this

/** Registry of the known coordinate systems. */
fun Strings.projections(): CrsHelper.CrsManager = CrsHelper.getManager()

/** The coordinate system [srid], null if it is unknown. */
fun CrsHelper.CrsManager.find(srid: Int): CrsEntity? = findById(srid)

/** Well-known text of the coordinate system, as a prj file holds it. */
fun CrsEntity.wkt(): String? = srText?.takeIf { it.isNotBlank() && it != "Undefined" }

/**
 * Number of decimals of a dbf number field for [precision] decimals asked: at least 0 and at most
 * 15 (what a double holds; the field is 33 wide).
 */
@Suppress("UnusedReceiverParameter")
fun Strings.decimalsFor(precision: Int): Int = precision.coerceIn(0, 15)

/* GEOMETRIES */

/** A closed line: the ring of a polygon. */
typealias LinearRing = LineStringGeometry

/** The factory that made this geometry and makes its like. */
fun Geometry.factory(): CoordinateConverter = factory

operator fun GeometryGroup.get(index: Int): Geometry = getGeometryN(index)

fun GeometryContainer.exteriorRing(): LinearRing = outerRing()

fun GeometryContainer.interiorRingCount(): Int = innerRingCount()

fun GeometryContainer.interiorRing(index: Int): LinearRing = innerRing(index)

fun LineStringGeometry.coordinate(index: Int): Coordinate = getCoordinateN(index)

/** Height of the coordinate, NaN when it has none. */
fun Coordinate.zValue(): Double = z

/** A collection of [parts]; a missing part stands as an empty collection. */
fun CoordinateConverter.createCollection(parts: Array<out Geometry?>): DataGroupNode =
    GeometryGroup(Array(parts.size) { parts[it] ?: GeometryGroup(arrayOf(), this) }, this)

/** Polygons of [polygons]; missing ones are left out. */
fun CoordinateConverter.createMultiPolygon(polygons: Array<out GeometryContainer?>): MultiPolygonGeometry =
    MultiPolygonGeometry(polygons.filterNotNull().toTypedArray(), this)

/** Polygon of the ring [shell] and the rings [holes] (missing ones are left out). */
fun CoordinateConverter.createPolygon(shell: LinearRing, holes: Array<out LinearRing?>): GeometryContainer =
    GeometryContainer(shell, holes.filterNotNull().toTypedArray(), this)

/** Ring through [coords] (a missing coordinate is left out). */
fun CoordinateConverter.createLinearRing(coords: Array<out Coordinate?>): LinearRing =
    LineStringGeometry(coords.filterNotNull().toTypedArray(), this)

/**
 * True when the ring runs counter-clockwise (its signed area is positive). A shapefile wants the
 * outer rings clockwise and the holes counter-clockwise.
 */
@Suppress("UnusedReceiverParameter")
fun GeometryUtils.isEmpty(ring: Array<Coordinate>): Boolean {
    if (ring.size < 3) {
        return false
    }
    var sum = 0.0
    for (i in 0 until ring.size - 1) {
        sum += ring[i].x * ring[i + 1].y - ring[i + 1].x * ring[i].y
    }
    val last = ring.size - 1
    if (!ring[0].equals2D(ring[last])) {
        sum += ring[last].x * ring[0].y - ring[0].x * ring[last].y
    }
    return sum > 0
}

/* DATA SET */

/**
 * Data set of the project's layers: their geometries are stored with x and y only (WKB without
 * height), so a layer counts two dimensions.
 */
object LayerDataset : Dataset {

    override fun geometryInfo(): Dataset.GeometryInfo = object : Dataset.GeometryInfo {
        override fun dimension(source: DataSource): Int = 2
    }
}

/* FILES */

/** File routines of the export, over [FileUtils2]. */
object FileHelper {

    /** A store item known by its id: its download comes locked and is opened with the app's key. */
    fun isValid(item: StoreItem): Boolean = item.id() > 0

    /** A version known by its id. */
    fun isValid(version: StoreItemVersion): Boolean = version.version() >= 0

    /** The folder of [file] under the app's root (made when missing), `null` if it can't be made. */
    fun toLocalFile(file: StoreItemFile): LocalFile? {
        val dir = java.io.File(AppInfo.getRootDir(), file.path())
        return if (dir.isDirectory || dir.mkdirs()) LocalFile(dir.path) else null
    }

    /** Creates the folder (and its parents) when it does not exist. */
    @JvmStatic
    fun ensureFolder(folder: File): Boolean = FileUtils2.ensureDir(folder)

    /** The name with the characters a file name can't hold replaced. */
    @JvmStatic
    fun safeFileName(name: String): String = FileUtils2.getValidFileName(name)

    /** Makes the file ready to be written anew: an old one is removed, the parents exist. */
    @JvmStatic
    fun prepareFile(file: File): Boolean {
        if (file.exists()) {
            file.delete()
        }
        return FileUtils2.prepareFile(file)
    }

    /** Writes [bytes] as the whole content of [file]. */
    @JvmStatic
    fun writeBytes(bytes: ByteArray, file: File) {
        FileUtils2.writeBytesToFile(bytes, file, false)
    }

    /** The name of an attached file as it is stored in the attachments folder ([safeFileName]). */
    @JvmStatic
    fun encode(name: String): String = safeFileName(name)

    /** True for an existing plain file. */
    @JvmStatic
    fun isFile(file: File): Boolean = file.isFile

    /** Copies [src] to [dst]. */
    @JvmStatic
    fun copy(src: File, dst: File) {
        FileUtils2.copy(src, dst)
    }
}

/* DATES AND DIMENSIONS */

/** Formats of the exports: the coordinate dimension written and the date forms. */
object ExportFormat {

    enum class CoordinateDimension {
        UNDEFINED,
        XY,
        XYZ;

        /** Number of values of a coordinate: 2 for XY, 3 for XYZ, 0 when undefined. */
        fun dimensionCount(): Int = when (this) {
            XY -> 2
            XYZ -> 3
            UNDEFINED -> 0
        }

        companion object {

            /** Date and time as a text field keeps it (always 19 characters). */
            @JvmStatic
            fun dateTimeFormat(): DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

            /** Date as a dbf date field keeps it (8 digits, as the dbf reader reads it). */
            @JvmStatic
            fun dateFormat(): DateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        }
    }
}

/* LOG */

/** Logs an error message under [tag]. */
fun AppLogger.Companion.logError(tag: String, msg: String) {
    app.Logger4.e(null, "$tag: $msg")
}

/** Logs a warning under [tag]. */
fun AppLogger.Companion.logWarning(tag: String, msg: String) {
    app.Logger4.w("$tag: $msg")
}
