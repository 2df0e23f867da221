package o

import android.graphics.Color
import java.io.File
import kotlin.math.sqrt

/**
 * Layer for tiles that live in cache dir and are generated.
 */
class HillShadeLayer(zoomLevel: Int, tileSizeX: Int, tileSizeY: Int,
                     colorModeDark: Boolean) : ShadedTileLayer(zoomLevel, tileSizeX, tileSizeY, 1,
        colorModeDark) {

    companion object {
        /**
         * Border added to the tile.
         */
        const val BORDER = 8
        // temporary array
        private val tmpNormal = DoubleArray(3)
    }

    // buffer for shade computations
    private lateinit var hillShadeBuffer: DoubleArray

    // normalized light source
    private var lightX = 0.0
    private var lightY = 0.0
    private var lightZ = 0.0

    // paint holder
    private val paintHolder = PaintHolder(PaintHolder.Kind.BASIC)

    /**
     * Coef to modify alpha value.
     */
    private var shadeAlphaFactor: Float = 0f

    init {
        // init light direction
        initLightDirection()
        // init paint holder
        paintHolder.setAlpha(100, null)

        // This factor divides 255 in getShadeColor, so deeper zooms give stronger shade: zoom 16
        // or less caps alpha at 63, zoom 20 and above at 127.
        shadeAlphaFactor = when {
            zoomLevel <= 16 -> 4.0f
            zoomLevel == 17 -> 3.0f
            zoomLevel == 18 -> 2.6f
            zoomLevel == 19 -> 2.2f
            else -> 2.0f
        }
    }

    override fun paint(): PaintHolder {
        return paintHolder
    }

    override fun setup() {
        // The buffer covers the tile plus a border on each side, e.g. a 256 px tile with border 8
        // gives 272 x 272 values.
        super.setup()

        // recreate buffer
        hillShadeBuffer = DoubleArray(
                (tileWidth() + (border() shl 1)) * (tileHeight() + (border() shl 1)))
    }

    override fun cacheDirFor(zoom: Int): File? {
        // Zooms up to 20 all read the one hill-shade file; deeper zooms use the inherited lookup.
        return if (zoom <= 20) {
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_SHADER_HILL)
        } else {
            super.cacheDirFor(zoom)
        }
    }

    private fun initLightDirection() {
        // create normalized directional light source vector
        val normal = tmpNormal
        normal[0] = 1.0 / sqrt(3.0)
        normal[1] = 1.0 / sqrt(3.0)
        // Only the sign of z differs between modes. The vector is normalized afterwards, so these
        // components need not form a unit vector.
        normal[2] = if (isDarkMode) (7.0 / 10.0) else (-7.0 / 10.0)
        normalizer.normalize(normal)
        // store the values
        lightX = normal[0]
        lightY = normal[1]
        lightZ = normal[2]
    }

    override fun expand(original: DoubleArray, scale: Double): DoubleArray {
        // set source parameters
        val tileWidth = tileWidth()
        val tileHeight = tileHeight()
        val border = border()
        val tileWidthWithBorder = tileWidth + (border shl 1)

        // prefill buffer with void values
        val hillShade = hillShadeBuffer
        // The same buffer is returned on every call, so its contents hold only until the next
        // computation. Pixels never written keep Double.MIN_VALUE as "no value".
        hillShade.fill(Double.MIN_VALUE)

        // compute hill shade
        for (y in 0 until tileHeight) {
            for (x in 0 until tileWidth) {
                // index of the pixel inside the buffer with borders
                val index = (y + border) * tileWidthWithBorder + (x + border)
                // get height
                val c4 = original[index]
                // Void heights get no shade. Reading the neighbours below needs border() of at
                // least 1 to stay inside the buffer.
                if (c4 == Double.MIN_VALUE) {
                    continue
                }
                // alias for 9 pixels around the current one (c4 is the center)
                // row-1: c0 c1 c2, row: c3 c4 c5, row+1: c6 c7 c8
                val c0 = original[index - 1 - tileWidthWithBorder]
                val c1 = original[index - tileWidthWithBorder]
                val c2 = original[index + 1 - tileWidthWithBorder]
                val c3 = original[index - 1]
                val c5 = original[index + 1]
                val c6 = original[index - 1 + tileWidthWithBorder]
                val c7 = original[index + tileWidthWithBorder]
                val c8 = original[index + 1 + tileWidthWithBorder]

                // compute slope in both directions
                val dzDx = (c2 + 2 * c5 + c8 - (c0 + 2 * c3 + c6)) / 8
                // 3x3 kernel with weights 1-2-1 on the outer rows and columns, divided by 8.
                val dzDy = (c6 + 2 * c7 + c8 - (c0 + 2 * c1 + c2)) / 8

                // create basic slope
                hillShade[index] = shadeFromSlope(dzDx, dzDy, scale)
                // add horizon component
                hillShade[index] = shadeFromSlope(hillShade[index], c1, c3, c4)
            }
        }

        // all work is done, return image
        return hillShade
    }

    /**
     * The value is clamped to [0, 1]. 1.0 gives alpha 0, and 0.0 gives the full alpha for this
     * zoom.
     */
    override fun colorFor(value: Double): Int {
        var realValue = value
        if (realValue < 0.0) {
            realValue = 0.0
        } else if (realValue > 1.0) {
            realValue = 1.0
        }

        return Color.argb((255f / shadeAlphaFactor * (1.0 - realValue)).toInt(), 0, 0, 0)
    }

    private fun shadeFromSlope(dzDx: Double, dzDy: Double, scale: Double): Double {
        // compute squared of magnitude
        val mag2 = ((dzDx * dzDx) + (dzDy * dzDy)) / 2.0
        val value = mag2 * (scale * scale)

        // 0.01 is 0.1 squared, so slopes whose scaled magnitude is under 0.1 count as flat.
        if (value <= 0.010000000000000002) {
            // fields are mostly flat, don't compute anything
            return Double.MIN_VALUE
        }

        // compute normal vector
        val normal = tmpNormal
        normal[0] = (-dzDx) * 0.0 - dzDy
        normal[1] = (-dzDy) * 0.0 - dzDx
        normal[2] = 1.0
        normalizer.normalize(normal)

        // compute scalar product <normal, light> [-1.0, 1.0]
        // compute darkness and move to [0.0, 1.0]
        val darkness = ((lightX * normal[0]) + (lightY * normal[1]) + (lightZ * normal[2]) + 1.0) / 2.0

        // Between magnitudes 0.1 and 0.4 the shade fades toward 1.0. At sqrt(value) = 0.1 the
        // factor is 1 and the result is 1.0; at 0.4 the factor is 0, leaving plain darkness.
        return if (value < 0.16000000000000003) {
            val threshold = 0.4
            darkness + (1.0 - darkness) * ((threshold - sqrt(value)) / 0.30000000000000004)
        } else {
            darkness
        }
    }

    /**
     * Horizon shade component; currently returns the shade unchanged.
     */
    private fun shadeFromSlope(
            shade: Double,
            top: Double,
            bottom: Double,
            mid: Double): Double {
        return shade
    }
}
