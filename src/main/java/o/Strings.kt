package o

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.dradenia.locus.projection.crs.CrsDatabase
import java.io.File
import kotlin.math.abs
import app.Logger4
import o.AppProviderSDCard as ZipExtractor
import o.ContextHolder as AppContextHolder
import o.HardwareButtonPrefs as AppContext2

/**
 * Set of routines about projection transformations.
 */
object Strings {

    // CRS database with projections, opened at first use and again once the app's folder changed
    private var openedCrsDatabase: CrsDatabase? = null

    val crsDatabase: CrsDatabase
        @Synchronized get() {
            val destFile = File(AppDirectories.getDir(AppDirectories.DirType.VARIOUS), "crs.db")
            openedCrsDatabase?.takeIf { it.openHelper.databaseName == destFile.absolutePath }?.let { return it }
            closeCrsDatabase()
            return openCrsDatabase(destFile).also { openedCrsDatabase = it }
        }

    /** Close the CRS database; it opens again at its next use. */
    @Synchronized
    fun closeCrsDatabase() {
        openedCrsDatabase?.close()
        openedCrsDatabase = null
    }

    private fun openCrsDatabase(destFile: File): CrsDatabase = run {
        // create DB, only if it's needed
        val shouldRefresh = if (!AppVersionInfo.isVersionChanged()
                && FileUtils2.isValid(destFile) && destFile.length() != 0L) {
            // classes are resolved at runtime, invocation errors are rethrown as their cause
            val holder = (ClassLookup.find(14 - ((Process.getThreadPriority(0) + 20) shr 6),
                    (-1 - TextUtils.indexOf("", '0', 0)).toChar(), 35 - Color.red(0)) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // The static field read above is the receiver here, and the value returned here is the
            // receiver of the Boolean check below.
            val value = try {
                (ClassLookup.find(14 - Drawable.resolveOpacity(0, 0),
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                        34 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>)
                        .getMethod("RemoteActionCompatParcelizer").invoke(holder)
            } catch (e: Throwable) {
                // Reflective calls wrap failures in InvocationTargetException, so the underlying
                // cause is rethrown to keep the original exception type.
                throw e.cause ?: e
            }
            // The Boolean from this call becomes shouldRefresh, so true forces extraction even
            // when the existing file looks valid.
            try {
                (ClassLookup.find(12 - TextUtils.indexOf("", ""),
                        (53181 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 10) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(value) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // A changed app version, an invalid file or a zero-length file always forces
            // extraction.
            true
        }
        // If any step throws, the next access to crsDatabase runs the whole block again.
        if (shouldRefresh) {
            // Extraction must finish before the builder opens the path, or the database would open
            // a missing or stale file.
            initDbFile(destFile)
        }

        // logging
        val logger = LogCategory.default
        // The level check skips building the message string when debug output is off.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "db, creating CRS database" +
                    ", refresh: $shouldRefresh" +
                    ", valid: ${FileUtils2.isValid(destFile)}" +
                    ", file: $destFile" +
                    ", size: ${destFile.length()}")
        }

        val database = DatabaseBuilder.create(AppContextHolder.appContext(),
                CrsDatabase::class.java, destFile.absolutePath)
                .configure()
                .build()
        // logging
        val logger2 = LogCategory.default
        if (logger2.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger2, null),
                    "db $database created, dao: ${database.dao()}")
        }
        database
    }

    /** The coordinate systems of the custom projections (see [CrsNames]). */
    @JvmField
    val locale: CrsNames = CrsNames

    /**
     * Coordinate systems a custom projection may name by its code (EPSG): whether it is known,
     * its name, the decimals of its values and the folder of its stored data.
     */
    object CrsNames {
        /** True if the coordinate system [code] is known. */
        fun isSupported(code: Int): Boolean = CrsHelper.crsManager.findById(code) != null

        /** The known coordinate systems. */
        fun get(): CrsNames = this

        /** Names of the known coordinate systems. */
        fun getNames(): CrsNames = this

        /** Name of the coordinate system [code], null if it is unknown. */
        fun getName(code: Int): String? = CrsHelper.crsManager.crsNameFor(code)

        /** Decimals of a value in the coordinate system [code], as [coordinateDigits]. */
        fun getDecimals(code: Int): Int = coordinateDigits(code)

        /** Folder of the coordinate systems' data (beside the CRS database). */
        fun getFolder(): File = AppDirectories.getDir(AppDirectories.DirType.VARIOUS)
    }

    /**
     * Get Web Mercator projection definition.
     */
    val webMercatorProj: String by lazy {
        // Throws if the table has no definition for 3857; the lazy value is then retried on the
        // next access.
        crsDatabase.dao().projDefinition(3857)!!
    }

    /**
     * Extract pre-built CRS database from "various/crs.zip" into [destFile].
     */
    private fun initDbFile(destFile: File) {
        // export data
        ZipExtractor.extract("various/crs.zip", destFile.parentFile!!, destFile.name)

        // logging
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "initDbFile(), file $destFile exported" +
                    ", valid: ${FileUtils2.isValid(destFile)}" +
                    ", length: ${destFile.length()}")
        }
    }

    /**
     * Return latlong string in specific datum. Notice that if undefined, WGS84 ellipsoid is used.
     */
    fun latlong(datumValue: String = "+ellps=WGS84 +towgs84=0,0,0"): String {
        // For example, latlong() gives "+proj=latlong +ellps=WGS84 +towgs84=0,0,0", which is WGS84
        // with a zero datum shift.
        return "+proj=latlong $datumValue"
    }

    /**
     * Return longlat string in specific datum. Notice that if undefined, WGS84 ellipsoid is used.
     */
    fun longlat(datumValue: String = "+ellps=WGS84 +towgs84=0,0,0"): String {
        return "+proj=longlat $datumValue"
    }

    /**
     * Return latlong projection with default configuration. Notice that default
     * configuration is Wgs84 ellipsoid.
     */
    fun defaultLatlong(): String {
        return latlong()
    }

    /**
     * Return longlat projection with default configuration. Notice that default
     * configuration is Wgs84 ellipsoid.
     */
    fun defaultLonglat(): String {
        return longlat()
    }

    /**
     * Return [CrsBounds] used by specified projection defined by [crsCode]. If any
     * is not defined, simply return null.
     */
    fun boundsFor(crsCode: Int): CrsBounds? {
        return when {
            // Order is left, top, right, bottom, and top is above bottom here; width and height
            // use abs, so they do not depend on that order.
            crsCode == 3857 -> CrsBounds(-20026376.39, 20048966.10, 20026376.39, -20048966.10)
            crsCode == 5514 -> CrsBounds(-951499.37, -983013.08, -159365.31, -1276279.09)
            // This case must stay before the range below, which would otherwise also match 28355.
            crsCode == 28355 -> CrsBounds(-2174157.73, 8956194.98, 3503917.63, 2067958.20)
            // Every other code from 28348 to 28358 shares one set of bounds.
            crsCode in 28348..28358 -> CrsBounds(-133246.86, 7527613.54, 10637185.54, 3230159.10)
            crsCode == 32706 -> CrsBounds(166021.44, 10000000.00, 833978.56, 1116915.04)
            else -> null
        }
    }

    /**
     * Return source code coordinate number of decimal places.
     */
    fun coordinateDigits(sourceCode: Int): Int {
        return if (sourceCode == 4258 || sourceCode == 4326) {
            // 4258 and 4326 get 8 or 6 decimals; all other codes get 3 or 2.
            if (AppContext2.preciseCoordinates().value()) 8  else 6
        } else {
            if (AppContext2.preciseCoordinates().value()) 3  else 2
        }
    }

    /**
     * Check whether specified EPSG code is listed in the axis order table.
     */
    fun hasAxisOrder(epsgCode: Int): Boolean {
        // Reads and splits the whole file on every call; a line counts as a match when its parsed
        // value equals epsgCode.
        return ZipExtractor.readText("various/mapaxisorder.csv").split("\n")
                .firstOrNull { IntParser.parseInt(it) == epsgCode } != null
    }

    // UTM projection uses this approach to define zone numbers
    fun zoneNumber(latitude: Double): Int {
        // For example, 1.0 gives 30.667 and rounds up to 31, while 0.0 gives exactly 30.5 and
        // stays 30, because only a fraction above 0.5 rounds up.
        val z = ((latitude + 3.0) / 6.0) + 30.0
        return if (z - z.toInt() > 0.5) z.toInt() + 1 else z.toInt()
    }

    // UTM latitude band letter
    fun latBand(latitude: Double): String {
        return when {
            // X spans 72 to 84 inclusive and the others are 8-degree half-open ranges; values
            // above 84 or below -80, and NaN, give "Z".
            latitude in 72.0..84.0 -> "X"
            latitude in 64.0..<72.0 -> "W"
            latitude in 56.0..<64.0 -> "V"
            latitude in 48.0..<56.0 -> "U"
            latitude in 40.0..<48.0 -> "T"
            latitude in 32.0..<40.0 -> "S"
            latitude in 24.0..<32.0 -> "R"
            latitude in 16.0..<24.0 -> "Q"
            latitude in 8.0..<16.0 -> "P"
            latitude in 0.0..<8.0 -> "N"
            latitude in -8.0..<0.0 -> "M"
            latitude in -16.0..<-8.0 -> "L"
            latitude in -24.0..<-16.0 -> "K"
            latitude in -32.0..<-24.0 -> "J"
            latitude in -40.0..<-32.0 -> "H"
            latitude in -48.0..<-40.0 -> "G"
            latitude in -56.0..<-48.0 -> "F"
            latitude in -64.0..<-56.0 -> "E"
            latitude in -72.0..<-64.0 -> "D"
            latitude in -80.0..<-72.0 -> "C"
            else -> "Z"
        }
    }

    /**
     * Simple holder of CRS boundaries.
     */
    data class CrsBounds(val left: Double, val top: Double, val right: Double, val bottom: Double) {

        /**
         * Width and height are never negative.
         */
        val width: Double = abs(right - left)
        val height: Double = abs(top - bottom)
    }

    /** @return `true` when [text] holds more than white space */
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = StringUtils.hasText(text)
}
