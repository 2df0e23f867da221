package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import com.dradenia.locus.utils.Native
import java.io.File
import java.io.IOException
import kotlin.math.sqrt
import app.Logger4

abstract class ShadedTileLayer(
    private val zoomLevel: Int,
    private val tileSX: Int, // tile size X
    private val tileSY: Int, // tile size Y
    private var demPadding: Int,
    private val colorModeDark: Boolean = false
) {

    private var scale: Int = 0 // shade scale over original tile
    private var gridSize: Int = 0 // number of segments per side
    protected var tileWidth: Int = 0
        private set
    protected var tileHeight: Int = 0
        private set

    private var pointsPerRow: Int = 0
    private var pointsPerCol: Int = 0

    private lateinit var points: Array<TrackPoint>
    private lateinit var altitudes: DoubleArray
    private lateinit var dem: DoubleArray

    private var cacheDir: File? = null
    private var resolution: Double = 0.toDouble()
    private var shaded: Boolean = false

    private lateinit var pixels: IntArray
    private lateinit var bitmap: Bitmap

    private val lock = Any()

    val isDarkMode: Boolean
        get() = colorModeDark

    open fun setup() {
        scale = scaleFactor(zoomLevel)
        gridSize = scaleFor(zoomLevel, tileSX, tileSY) / scale
        tileWidth = tileSX / scale
        tileHeight = tileSY / scale

        // grid points of all segments plus one extra row/column on each side of the tile
        val extent = gridSize + 1 + 2
        pointsPerRow = extent
        pointsPerCol = extent

        // Example: 256 x 256 tiles at zoom 15 give scale 1 and gridSize 64, so the grid is 67 x 67
        // = 4489 points.
        val CAPACITY = extent * extent
        val tmpList = ArrayList<TrackPoint>()
        for (i in 0 until CAPACITY) {
            tmpList.add(TrackPoint())
        }
        points = tmpList.toTypedArray()
        altitudes = DoubleArray(CAPACITY)
        dem = DoubleArray(
            (tileWidth + 2 * demPadding) * (tileHeight + 2 * demPadding))

        bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888)
        pixels = IntArray(tileWidth * tileHeight)
        cacheDir = cacheDirFor(zoomLevel)
    }

    /** The vector helpers of the shading layers ([normalize]). */
    protected val normalizer: Companion get() = ShadedTileLayer

    /* The shading layers read their sizes under these names. */

    protected fun tileWidth(): Int = tileWidth

    protected fun tileHeight(): Int = tileHeight

    /** Cells of elevation data around the tile (same as [padding]). */
    protected val border: Int get() = demPadding

    protected fun border(): Int = demPadding

    protected fun pad(): Int = demPadding

    /** Same as [setup]. */
    fun initialize() = setup()

    /** Same as [matches]: the layer can shade tiles of this zoom and size. */
    fun prepare(z: Int, w: Int, h: Int): Boolean = matches(z, w, h)

    /** The shade is drawn for the dark map mode (see [isDarkMode]). */
    fun isBlended(): Boolean = colorModeDark

    /** Same as [draw]. */
    fun drawTile(canvas: Canvas, tile: TileRequest) = draw(canvas, tile)

    protected fun padding(): Int {
        return demPadding
    }

    protected fun width(): Int {
        return tileWidth
    }

    protected fun height(): Int {
        return tileHeight
    }

    protected abstract fun paint(): PaintHolder

    protected abstract fun colorFor(altitude: Double): Int

    protected abstract fun expand(
        data: DoubleArray,
        scale: Double
    ): DoubleArray

    protected open fun cacheDirFor(z: Int): File? {
        return null // no cache by default
    }

    protected open fun scaleFactor(z: Int): Int {
        // the shade bitmap is smaller by this factor and scaled up again when drawn
        return if (z <= 23) 1 else 2
    }

    private fun scaleFor(z: Int, w: Int, h: Int): Int {
        // number of grid cells along the shorter tile side
        val factor = minOf(w, h) / (if (z <= 20) 4 else 8)
        return factor
    }

    fun matches(z: Int, w: Int, h: Int): Boolean {
        // tileWidth is tileSX / scale rounded down, so a tile size not divisible by scale never
        // matches again.
        return z == zoomLevel && w == tileWidth * scale && h == tileHeight * scale
    }

    /**
     * Every call rewrites the shared pixels, bitmap, shaded flag and resolution, so drawing is
     * serialized on one lock. setup() must run first, or the lateinit arrays throw.
     */
    fun draw(canvas: Canvas, tile: TileRequest): Unit = synchronized(lock, {
        var viewSY: Double
        val tl = tile.curve()!!.point(Corner.TL)
        val tr = tile.curve()!!.point(Corner.TR)
        val b = tile.curve()!!.point(Corner.BR)
        val bl = tile.curve()!!.point(Corner.BL)

        val viewSX = Geodesy.distance(tl.x, tl.y, tr.x, tr.y)
        viewSY = Geodesy.distance(tl.x, tl.y, bl.x, bl.y)
        // Sum of pixels per distance unit along the top and left edges, passed to the native step
        // and to expand().
        resolution = tileWidth / viewSX + tileHeight / viewSY

        fillCell(tl.x, tl.y, tr.x, tr.y, bl.x, bl.y, b.x, b.y)
        drawShade(canvas)
    })

    private fun fillCell(
        left: Double,
        top: Double,
        right: Double,
        rightTop: Double,
        bottomLeft: Double,
        bottom: Double,
        rightBar: Double,
        bottomBar: Double
    ) {
        // fill altimeter data (each request is a separate tile)
        shaded = false

        // date line crossed
        var right = right
        var rightBar = rightBar
        // Only the right-hand longitudes are shifted, so the top edge stays increasing across the
        // date line, e.g. left 179.5 and right -179.5 becomes 180.5.
        if (right < left) {
            right += 360.0
            rightBar += 360.0
        }

        // try to use cached data instead of computing shades over again
        var cacheFile: File? = null
        if (cacheDir != null) {
            // Center longitude times 1e6 plus center latitude times 1e4. A negative key is flipped
            // and multiplied by ten, e.g. -5 becomes 50, and the name gets an "n" prefix, so the
            // file name has no minus sign. A zero key stays zero.
            var key = (left + rightBar) / 2 * 1000000 + (top + bottomBar) / 2 * 10000
            var keyPrefix = ""
            if (key <= 0) {
                key *= -10.0
                keyPrefix = "n"
            }
            cacheFile = File(cacheDir,
                keyPrefix + String.format(java.util.Locale.US, "%.0f", key) +
                    "_" + zoomLevel + this.tileWidth + this.tileHeight + "_" +
                    if (colorModeDark) "D" else "L"
            )
            val done = loadFromCache(cacheFile)
            if (done) {
                return  // no need to continue, shading done
            }
        }

        // prepare internal shading grid
        var listIndex = 0
        for (i in 0 until pointsPerCol) {
            // Rows and columns run from index -1 to gridSize + 1, so the first and last points
            // fall one cell outside the tile. Each point is a bilinear blend of the four corner
            // coordinates.
            val relStepY = (i - 1) * 1.0 / gridSize
            for (j in 0 until pointsPerRow) {
                val relStepX = (j - 1) * 1.0 / gridSize
                val point = points[listIndex]
                point.longitude = ((left + (right - left) * relStepX) * (1.0 - relStepY) +
                    (bottomLeft + (rightBar - bottomLeft) * relStepX) * relStepY
                )
                point.latitude = ((1.0 - relStepX) * (top - (top - bottom) * relStepY) +
                    relStepX * (rightTop - (rightTop - bottomBar) * relStepY)
                )
                point.update()
                listIndex++
            }
        }

        // try to fill altitude values
        if (!hasAltitudes(points)) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "shadeTilePrepare(), missing altitude data"
                )
            }
            // Returning here leaves shaded false, so drawShade() only logs and draws nothing for
            // this tile.
            return
        }
        run {
            var i = 0
            while (i < pointsPerCol) {
                var j = 0
                while (j < pointsPerRow) {
                    // Row-major index, the same layout the native call gets through pointsPerRow
                    // and pointsPerCol.
                    val index = i * pointsPerRow + j
                    if (!points[index].hasAltitude()) {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(null, LogFormatter.format(logger, null),
                                "shadeTilePrepare(), missing altitude data, should not happen here!"
                            )
                        }
                        return
                    }
                    altitudes[index] = points[index].altitude().toDouble()
                    j++
                }
                i++
            }
        }

        // expand and compute shading arrays
        val ok = Native.prepareShaderData(0, altitudes,
            pointsPerRow, pointsPerCol,
            dem, tileWidth, tileHeight,
            demPadding, resolution
        )
        // Any value other than 1 is treated as failure.
        if (ok != 1) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "shadeTilePrepare(), problem in native"
                )
            }
            return
        }

        // paint pixels
        run {
            java.util.Arrays.fill(pixels, Color.RED)
            applyColors(dem)
            if (cacheFile != null) {
                saveToCache(cacheFile)
            }
        }
        shaded = true // actually created
    }

    protected open fun hasAltitudes(points: Array<TrackPoint>): Boolean {
        return AltitudeFiller.fill(points) == null
    }

    private fun applyColors(dem: DoubleArray) {
        // expand elevation data for the current resolution
        val padded = expand(dem, resolution)

        // fill pixels according to elevation data
        val paddedW = tileWidth + 2 * demPadding
        for (i in pixels.indices) {
            val x = i % tileWidth
            val y = i / tileWidth
            // Skips the padding border. Example: width 256 and padding 2 give paddedW 260, so
            // pixel (0, 0) reads index 2 * 260 + 2 = 522.
            val index = paddedW * (y + demPadding) + x + demPadding
            var color = Color.TRANSPARENT
            // Double.MIN_VALUE marks a sample with no data, which is left transparent.
            if (padded[index] != Double.MIN_VALUE) {
                color = colorFor(padded[index])
            }
            pixels[i] = color
        }
    }

    private fun drawShade(canvas: Canvas?) {
        if (canvas != null && shaded) {
            bitmap.setPixels(pixels, 0, tileWidth, 0, 0, tileWidth, tileHeight)
            val matrix = Matrix()
            // The bitmap is tileWidth x tileHeight and is stretched back by scale from the origin
            // to cover the full tile.
            matrix.setScale(scale.toFloat(), scale.toFloat(), 0.0f, 0.0f)
            canvas.drawBitmap(bitmap, matrix, paint().obtain())
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "shadeTileDraw($canvas), invalid state, done: $shaded"
                )
            }
        }
    }

    private fun loadFromCache(cacheFile: File): Boolean {
        // try to load data from cache
        if (!FileUtils2.exists(cacheFile)) {
            return false
        }
        try {
            val compressed = FileUtils2.readBytes(cacheFile)!!
            val inflated = Compression.decompress(compressed)
            val reader = ByteReader(inflated)
            // read cache version
            val version = reader.readInt()
            // The file holds one version int followed by exactly one int per pixel, as written by
            // saveToCache().
            if (version != 1) {
                // delete this outdated and invalid cache file
                FileUtils2.delete(cacheFile)
                return false
            }
            // read data
            java.util.Arrays.fill(pixels, Color.RED)
            for (i in pixels.indices) {
                pixels[i] = reader.readInt()
            }
        } catch (e: IOException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "loadShadeFromCache($cacheFile)")
            }
            return false
        }

        // Cached pixels count as a finished shade, so fillCell() skips the grid and the native
        // step.
        shaded = true
        return true
    }

    private fun saveToCache(cacheFile: File) {
        val writer = ByteWriter()
        // save cache version
        writer.writeInt(1)
        // save data
        for (pixel in pixels) {
            writer.writeInt(pixel)
        }
        val compressed = Compression.compress(writer.toByteArray())
        FileUtils2.write(compressed, cacheFile)
    }

    companion object {

        const val GRID_STEP = 8

        /** Colour of [value] in the palette [colors]. */
        fun bucketOf(colors: IndexLookup, value: Double): Int = colors.lookup(value)

        /** Colour of [value] in the palette [lookup] (same as [bucketOf]). */
        fun paletteColor(lookup: IndexLookup, value: Double): Int = lookup.lookup(value)

        fun clampedIndex(markerList: IndexLookup, station: Double): Int {
            val list = markerList.indexOf(station)
            return if (list == 0) 0 else list
        }

        fun normalize(vector: DoubleArray) {
            // A zero-length vector divides by zero and yields NaN components.
            val l = sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2])
            vector[0] /= l
            vector[1] /= l
            vector[2] /= l
            // ensure that the z component of the normal is never positive
            if (vector[2] > 0) {
                vector[0] = -vector[0]
                vector[1] = -vector[1]
                vector[2] = -vector[2]
            }
        }
    }
}
