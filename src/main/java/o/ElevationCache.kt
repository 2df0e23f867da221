/*
 * Sorts track points into one-degree tiles, then fills each point's elevation from that tile's
 * elevation file. It builds the elevation from a 4x4 block of stored samples using bicubic
 * interpolation. Construction groups the points and computes the pending list. processElevations
 * then walks every area under a lock shared by all instances, reporting progress and finally
 * handing the areas to HgtFileAreaCache.release. File readers are kept in a companion-level cache
 * of soft references that every instance shares, and destroyCache closes them all.
 */
package o

import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.SoftReference
import java.security.InvalidParameterException
import kotlin.math.floor
import kotlin.math.sqrt
import app.Logger4

/**
 * Groups points by HgtFileArea and performs elevation lookups using HgtFileReaders (with caching).
 */
class ElevationCache(
    private val locs: Array<TrackPoint>,
    fixed: Boolean,
) {
    /**
     * Each distinct tile appears once, in the order it is first met, and collects its points in
     * its points list.
     */
    private val areas = ArrayList<HgtFileArea>()
    /**
     * Snapshot of the areas whose isProcessed() is false, rebuilt only by refreshPending; it is
     * handed out directly through pendingAreas and missingFiles.
     */
    private val pending = ArrayList<HgtFileArea>()
    /**
     * Scratch grid reused by every getElevationFromGrid call, so lookups on one instance must not
     * overlap; the lock in processElevations serializes them.
     */
    private val grid = Array(4) { DoubleArray(4) }

    /**
     * Passes fixed = true, so every point is grouped even if it already has an altitude.
     */
    constructor(locs: List<TrackPoint>) : this(locs.toTypedArray(), true)

    val pendingAreas: List<HgtFileArea>
        get() = pending
    val size: Int
        get() = locs.size

    init {
        // Rejecting empty input here means the grouping loop always has at least one point.
        if (locs.isEmpty()) {
            throw InvalidParameterException("'locs' null or no data")
        }
        groupAreas(fixed)
    }

    private fun groupAreas(fixed: Boolean) {
        var currentArea: HgtFileArea? = null
        for (loc in locs) {
            // When fixed is false, points that already have an altitude join no area and are never
            // updated.
            if (!fixed && loc.hasAltitude()) continue
            // toInt truncates toward zero, so negative non-whole values are stepped down to reach
            // the floor: -0.5 becomes 0, then -1, while -2.0 stays -2 because its fraction is
            // zero.
            var lat = loc.latitude.toInt()
            var lon = loc.longitude.toInt()
            if (loc.latitude < 0 && loc.latitude % 1.0 != 0.0) lat--
            if (loc.longitude < 0 && loc.longitude % 1.0 != 0.0) lon--
            if (currentArea == null || currentArea.lat != lat || currentArea.lon != lon) {
                currentArea = areas.firstOrNull { it.lat == lat && it.lon == lon }
            }
            if (currentArea == null) {
                // Note the argument order: longitude first, then latitude.
                currentArea = HgtFileAreaCache.write(lon, lat)
                areas.add(currentArea)
            }
            currentArea.points.add(loc)
        }
        refreshPending()
    }

    private fun refreshPending() {
        pending.clear()
        pending.addAll(areas.filter { !it.isProcessed() })
    }

    /** Areas whose elevation file is not on the device. */
    fun missingFiles(): List<HgtFileArea> = pending

    /** Count of the points. */
    fun size(): Int = size

    /** Names of the areas whose file is missing (see [describeAreas]). */
    fun fileName(): String = describeAreas()

    /** Fills the elevations of the points, reporting progress to [runner]; false on a failure. */
    fun write(runner: TaskRunner?): Boolean = processElevations(runner)

    /**
     * Scales the pending count by 0.9 and formats it with two decimals, so 3 pending areas give
     * 2.7 behind the "~".
     */
    fun sizeLabel(): CharSequence {
        return "~" + DisplayFormatter.formatPlain(pending.size * 0.9, 2)
    }

    /**
     * Joins at most fifteen descriptions with ", "; on reaching the fifteenth it appends an
     * ellipsis and stops.
     */
    fun describeAreas(): String {
        val sb = StringBuilder()
        val l = pending.size
        for (i in 0 until l) {
            sb.append(pending[i].describe())
            if (i < l - 1) sb.append(", ")
            if (i == 14) {
                sb.append("…")
                break
            }
        }
        return sb.toString()
    }

    /**
     * Processes elevations synchronized due to shared HgtFileReader
     */
    fun processElevations(observer: TaskRunner?): Boolean {
        // Stays false unless processElevationsPrivate returned normally; any exception is logged
        // and swallowed.
        var processed = false
        try {
            // The lock is static, so every instance takes turns using the shared readerCache and
            // its readers.
            synchronized(lock) {
                processElevationsPrivate(observer)
                processed = true
            }
        } catch (ex: Exception) {
            val sw = LogCategory.default
            if (sw.minPriority.priority <= LogLevel.ERROR.priority) Logger4.e(ex, LogFormatter.format(sw, null), "processElevations()")
        }
        return processed
    }

    @Throws(FileNotFoundException::class)
    private fun processElevationsPrivate(observer: TaskRunner?) {
        var sw = LogCategory.default
        if (sw.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(sw, null), "processElevationsPrivate($observer), areas: ${areas.size}")
        }
        // wrongPointsCount counts points whose sample was void; currentPointIdx is the progress
        // offset carried across areas.
        var wrongPointsCount = 0
        var currentPointIdx = 0
        val areaCount = areas.size
        for (currentAreaIdx in 0 until areaCount) {
            val area = areas[currentAreaIdx]
            // For an empty area, points without an altitude get 0.0 and progress jumps by the
            // whole point count.
            if (area.isEmpty()) {
                sw = LogCategory.default
                if (sw.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(
                        null,
                        LogFormatter.format(sw, null),
                        "processElevations, EMPTY, file: ${area.fileName}, locs: ${area.points.size}",
                    )
                }
                val pointCount = area.points.size
                for (i in 0 until pointCount) {
                    val loc = area.points[i]
                    if (!loc.hasAltitude()) {
                        loc.elevation = 0.0
                    }
                }
                observer?.updateProgress(currentPointIdx + pointCount)
                currentPointIdx += pointCount
                continue
            }

            // the file holds cols * cols two-byte samples
            val cols = sqrt((area.basicFile.length() / 2.0)).toInt()
            // For example, a file of 2,884,802 bytes holds 1,442,401 samples, so cols = 1201 and
            // resFactor = 3600 / 1200 = 3.0. A fraction times 3600 / resFactor then gives a sample
            // index.
            val resFactor = 3600 / (cols - 1.0)

            var reader: HgtFileReader? = null
            // Walks from the newest entry to the oldest, so removing cleared references during the
            // walk does not shift the indices still to be visited.
            for (i in readerCache.size - 1 downTo 0) {
                val ref = readerCache[i]
                if (ref.get() == null) {
                    sw = LogCategory.default
                    if (sw.minPriority.priority <= LogLevel.DEBUG.priority)
                        Logger4.d(null, LogFormatter.format(sw, null), "processElevationsPrivate(), reader empty, removing")
                    readerCache.removeAt(i)
                    continue
                }
                val refReader = ref.get()!!
                if (refReader.isSameFile(area.basicFile)) {
                    reader = ref.get()
                    sw = LogCategory.default
                    if (sw.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(sw, null), "processElevationsPrivate(), reader ${area.describe()} match, get: $reader")
                    }
                    break
                }
            }
            // A new reader is appended; once there are more than six entries, the oldest is
            // removed and closed if it is still alive.
            if (reader == null) {
                sw = LogCategory.default
                if (sw.minPriority.priority <= LogLevel.DEBUG.priority) Logger4.d(null, LogFormatter.format(sw, null), "processElevationsPrivate(), creating new ${area.describe()}")
                reader = HgtFileReader(area.basicFile)
                readerCache.add(SoftReference(reader))
                if (readerCache.size > 6) {
                    val removed = readerCache.removeAt(0)

                    sw = LogCategory.default
                    if (sw.minPriority.priority <= LogLevel.DEBUG.priority) Logger4.d(null, LogFormatter.format(sw, null), "processElevationsPrivate(), too many readers, removing $removed")
                    removed.get()?.close()
                }
            }

            sw = LogCategory.default
            if (sw.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(sw, null), "processElevationsPrivate(), $resFactor, $cols, file: ${area.fileName}, locs: ${area.points.size}")
            }
            var processedPoints = 0

            val pointCount = area.points.size
            for (i in 0 until pointCount) {
                val loc = area.points[i]
                val elevation = getElevation(reader, loc.latitude, loc.longitude, resFactor, cols)
                // A void sample removes the point's altitude and counts it as wrong. The point
                // does not advance processedPoints or progress.
                if (elevation == Double.NEGATIVE_INFINITY) {
                    sw = LogCategory.default
                    if (sw.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(sw, null), "processElevationsPrivate(), coo: ${loc.latitude}, ${loc.longitude}, alt: $elevation")
                    }
                    loc.removeAltitude()
                    wrongPointsCount++
                    continue
                } else {
                    loc.elevation = elevation
                    sw = LogCategory.default
                    if (sw.minPriority.priority <= LogLevel.DEBUG.priority) Logger4.d(null, LogFormatter.format(sw, null), " - res:${loc.altitude}")

                    processedPoints++
                }
                // Progress is reported only when processedPoints is a multiple of 100, to limit
                // callback traffic.
                if (processedPoints % 100 == 0) {
                    observer?.updateProgress(currentPointIdx + processedPoints)
                }
            }
            // Only successfully filled points advance the offset.
            currentPointIdx += processedPoints
        }
        if (wrongPointsCount > 0) {
            sw = LogCategory.default
            if (sw.minPriority.priority <= LogLevel.WARN.priority) Logger4.w(null, LogFormatter.format(sw, null), "processElevationsPrivate(), wrong points: $wrongPointsCount")
        }

        // Areas are released only after every area has been handled.
        HgtFileAreaCache.release(areas)
    }

    /**
     * Performs bicubic interpolation on altitude data.
     */
    private fun getElevation(reader: HgtFileReader, latitude: Double, longitude: Double, resFactor: Double, cols: Int): Double {
        // Kotlin's % keeps the sign of the dividend, so negative fractions get 1 added: -0.25
        // becomes 0.75.
        val latFrac = latitude % 1.0
        val lonFrac = longitude % 1.0
        val alat = if (latFrac < 0) latFrac + 1 else latFrac
        val alon = if (lonFrac < 0) lonFrac + 1 else lonFrac
        // Rows are counted from the top of the file, so the row index falls as latitude rises.
        // With cols = 1201, resFactor = 3.0 and alat = 0.5: 0.5 * 3600 / 3 = 600, so row = 1199 -
        // 600 = 599.
        val row = cols - 2 - (alat % 1.0 * 3600 / resFactor).toInt()
        val col = (alon % 1.0 * 3600 / resFactor).toInt()
        // lat1 and lon1 are the position inside the sample cell; y is passed as 1 - lat1 because
        // rows grow southward.
        val lat1 = alat % 1.0 * 3600 / resFactor - floor((alat % 1.0 * 3600 / resFactor))
        val lon1 = alon % 1.0 * 3600 / resFactor - floor((alon % 1.0 * 3600 / resFactor))
        // A read failure is logged and yields 0.0, so such a point gets elevation 0 instead of
        // having its altitude removed.
        return try {
            getElevationFromGrid(reader, row, col, lon1, 1.0 - lat1, cols)
        } catch (ex: Exception) {
            val sw = LogCategory.default
            if (sw.minPriority.priority <= LogLevel.ERROR.priority) Logger4.e(ex, LogFormatter.format(sw, null), "getElevation($reader, $alat, $alon, $resFactor, $cols), row: $row, col: $col")
            0.0
        }
    }

    @Throws(IOException::class)
    private fun getElevationFromGrid(reader: HgtFileReader, row: Int, col: Int, x: Double, y: Double, cols: Int): Double {
        fun validCoo(row: Int, col: Int) = row in 0..<cols && col in 0..<cols
        for (i in 0..3) {
            for (j in 0..3) {
                // Covers rows row-1..row+2 and columns col-1..col+2; grid is indexed as
                // grid[column step][row step].
                val gx = row - 1 + j
                val gy = col - 1 + i
                if (validCoo(gx, gy)) {
                    // row is inverted
                    val value = (reader.read(((gx * cols + gy) shl 1)).toInt() and 0xFFFF).toDouble()
                    // A value of 32768 aborts the lookup with NEGATIVE_INFINITY, which the caller
                    // treats as no elevation. Values above 32768 become negative, so 65535 gives
                    // -1.
                    if (value == 32768.0)
                        return Double.NEGATIVE_INFINITY
                    grid[i][j] = if (value > 32768.0) value - 65536.0 else value
                } else {
                    // Cells outside the tile get Double.MIN_VALUE before fillMissing runs on the
                    // grid.
                    grid[i][j] = Double.MIN_VALUE
                }
            }
        }
        BicubicInterpolator.fillMissing(grid)
        // x is the longitude fraction and y the flipped latitude fraction within the cell.
        return BicubicInterpolator.interpolate(grid, 0, 0, x, y)
    }

    companion object {
        const val maxReaders = 8
        /**
         * Guards readerCache and the readers it holds, for all instances.
         */
        private val lock = Any()
        /**
         * Soft references let the garbage collector drop idle readers; cleared entries are pruned
         * during the lookup in processElevationsPrivate.
         */
        private val readerCache = ArrayList<SoftReference<HgtFileReader>>()

        /**
         * Closes every reader still reachable and empties the cache while holding the lock.
         */
        fun destroyCache() {
            var sw = LogCategory.default
            if (sw.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(sw, null), "destroyCache(), readers: ${readerCache.size}")
            }
            synchronized(lock) {
                for (ref in readerCache) {
                    ref.get()?.close()
                }
                readerCache.clear()
            }
        }
    }
}
