/*
 * Colours elevation tiles by terrain steepness. setup sizes two work buffers to the padded tile
 * and loads the slope palette, first from a plain name and then from the app assets. expand turns
 * the padded elevation grid into slope angles in degrees and then into output values. colorFor
 * maps those values through the palette. Whether the asset palette was used (fallbackLoaded) turns
 * on both the disk cache and the band-edge marking in shadeValue.
 */
package o

import java.io.File
import java.util.Arrays
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sqrt
import kotlin.math.truncate as trunc

class SlopeShader(zoomSql: Int, tileSizeX: Int, tileSizeY: Int) : ShadedTileLayer(zoomSql, tileSizeX, tileSizeY, 2, false) {

    private val paint: PaintHolder

    private lateinit var slopeBuf: DoubleArray
    private lateinit var outBuf: DoubleArray

    private var slopeLookup: IndexLookup? = null
    private var fallbackLoaded: Boolean = false

    init {
        val h = PaintHolder(PaintHolder.Kind.BASIC)
        h.configure(100, null)
        paint = h
    }

    override fun paint(): PaintHolder = paint

    override fun setup() {
        super.setup()
        // The buffer covers the tile plus padding on each side; for example, a 256 by 256 tile
        // with pad 2 gives 260 times 260, which is 67600 cells.
        val total = (tileWidth() + 2 * pad()) * (tileHeight() + 2 * pad())
        slopeBuf = DoubleArray(total)
        outBuf = DoubleArray(total)
        var pal = IndexLookup.load("coloring_dem_slope.lcp", 255)
        if (pal != null) {
            slopeLookup = pal
            fallbackLoaded = false
        } else {
            pal = IndexLookup.load("assets://various/coloring_dem_slope.lcp", 255)
            slopeLookup = pal
            fallbackLoaded = true
        }
    }

    /**
     * Only tiles coloured with the asset palette are cached on disk: the slope cache directory
     * serves zoom 20 and below, and the superclass decides above that.
     */
    override fun cacheDirFor(zoom: Int): File? {
        if (!fallbackLoaded) return null
        return if (zoom <= 20) {
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_SHADER_SLOPE)
        } else {
            super.cacheDirFor(zoom)
        }
    }

    override fun expand(src: DoubleArray, twoPixelCorrector: Double): DoubleArray {
        // Double.MIN_VALUE, the smallest positive double, marks cells with no data, so border
        // cells and skipped cells keep that marker.
        Arrays.fill(slopeBuf, Double.MIN_VALUE)
        Arrays.fill(outBuf, Double.MIN_VALUE)
        val stride = tileWidth() + 2 * 2
        // The loops skip the outermost row and column, so every 3x3 neighbourhood stays inside the
        // grid.
        for (y in 1 until tileHeight() + 2 * 2 - 1) {
            for (x in 1 until stride - 1) {
                val idx = y * stride + x
                if (src[idx] == Double.MIN_VALUE) continue
                val topLeft     = src[idx - stride - 1]
                val top         = src[idx - stride]
                val topRight    = src[idx - stride + 1]
                val left        = src[idx - 1]
                val right       = src[idx + 1]
                val bottomLeft  = src[idx + stride - 1]
                val bottom      = src[idx + stride]
                val bottomRight = src[idx + stride + 1]
                // These are Sobel weights of 1, 2 and 1 divided by 8, giving the mean elevation
                // change per cell; for a plane rising 1 per column, dx is (2 + 4 + 2) / 8, which
                // is 1, and dy is 0.
                val dx = ((topRight + 2 * right + bottomRight) - (topLeft + 2 * left + bottomLeft)) / 8.0
                val dy = ((bottomLeft + 2 * bottom + bottomRight) - (topLeft + 2 * top + topRight)) / 8.0
                // The gradient, scaled by screen density and the correction factor, becomes an
                // angle in degrees; for example, a ratio of 1 gives 45.
                val slope = abs(atan(sqrt(dx * dx + dy * dy) / ScreenMetrics.scaleFactor * twoPixelCorrector)
                        * (180.0 / PI))
                slopeBuf[idx] = slope
                // Rows are scanned in order, so the top and left neighbours are already computed;
                // in the first scanned row and column they still hold the no-data marker.
                outBuf[idx] = shadeValue(slopeBuf[idx - stride], slopeBuf[idx - 1], slopeBuf[idx])
            }
        }
        return outBuf
    }

    override fun colorFor(value: Double): Int {
        // Double.MAX_VALUE is the band-edge marker from shadeValue and gets a fixed colour instead
        // of a palette entry.
        if (value == Double.MAX_VALUE) return -0x777778
        return ShadedTileLayer.paletteColor(slopeLookup!!, value)
    }

    /**
     * With the asset palette, slopes strictly between 27.5 and 42.5 are compared in 5-degree bands
     * with their left and top neighbours. For example, 31 (band 6) next to 29 (band 5) returns the
     * marker. Equal bands, or any band 0 (such as a no-data neighbour), keep the slope.
     */
    private fun shadeValue(top: Double, left: Double, slope: Double): Double {
        if (!fallbackLoaded) return slope
        if (slope <= 27.5 || slope >= 42.5) return slope
        val t = trunc(slope / 5).toInt()
        val l = trunc(left / 5).toInt()
        val tp = trunc(top / 5).toInt()
        if (t == l && t == tp) return slope
        if (l == 0 || t == 0 || tp == 0) return slope
        return Double.MAX_VALUE
    }

    companion object
}
