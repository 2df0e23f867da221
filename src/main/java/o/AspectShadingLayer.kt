/*
 * Colors elevation tiles by the direction each cell faces. The elevation array carries a border
 * around the tile, and each tile cell's 3x3 neighbourhood gives an east-west and a north-south
 * gradient. calcAspect turns that gradient into an azimuth in degrees, or into a sector code when
 * the version is V2. The results go into a shared buffer that setup must allocate before expand
 * runs, and colorFor maps each value through the loaded palette. Tiles for zoom 20 and below use a
 * dedicated aspect cache directory.
 */
package o

import java.io.File
import kotlin.math.abs
import kotlin.math.atan

/**
 * Shaded tile layer for showing aspect
 */
internal class AspectShadingLayer(zoomSql: Int, tileSizeX: Int, tileSizeY: Int) :
        ShadedTileLayer(zoomSql, tileSizeX, tileSizeY, 2, false) {

    companion object

    private enum class Version {
        V1,
        V2,
    }

    /**
     * Fixed at V1, so the .cpt palette is loaded and calcAspect returns the raw azimuth.
     */
    private val version = Version.V1

    private val paintHolder = PaintHolder(PaintHolder.Kind.BASIC).apply {
        configure(100, null)
    }
    private val palette = run {
        val paletteFile = when(version){
            Version.V1 -> "assets://various/coloring_dem_aspect_v1.cpt"
            Version.V2 -> "assets://various/coloring_dem_aspect_v2.lcp"
        }
        // The non-null assertion makes construction throw if the palette cannot be loaded.
        IndexLookup.load(paletteFile, 128)!!
    }
    private lateinit var buffer: DoubleArray

    override fun paint(): PaintHolder = paintHolder

    override fun setup() {
        super.setup()

        // The buffer has the same bordered layout as the elevation array (border shl 1 is two
        // borders), so one index addresses both.
        buffer = DoubleArray((tileWidth + (border shl 1)) * (tileHeight + (border shl 1)))
    }

    override fun cacheDirFor(zoom: Int): File? {
        return if (zoom <= 20) {
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_SHADER_ASPECT)
        } else {
            super.cacheDirFor(zoom)
        }
    }

    override fun expand(ele: DoubleArray, sca: Double): DoubleArray {
        // reset data
        buffer.fill(Double.MIN_VALUE)

        val w = tileWidth + (border shl 1)
        for (y in 0 until tileHeight) {
            for (x in 0 until tileWidth) {
                // For example, with tileWidth 256 and border 1, w is 258 and cell (0,0) is pos
                // 259, so every neighbour index stays inside the array.
                val pos = (y + border) * w + (x + border)

                if (ele[pos] == Double.MIN_VALUE) {
                    continue
                }

                // get all neighbors for computation
                val d1 = ele[pos - 1 - w]
                val d2 = ele[pos - w]
                val d3 = ele[pos + 1 - w]

                val d4 = ele[pos - 1]
                val d5 = ele[pos + 1]

                val d6 = ele[pos - 1 + w]
                val d7 = ele[pos + w]
                val d8 = ele[pos + 1 + w]

                // Weighted differences: the middle neighbours count twice and the sum is divided
                // by 8.
                val dx = (d3 + d5 * 2 + d8 - (d1 + d4 * 2 + d6)) / 8.0
                val dy = (d6 + d7 * 2 + d8 - (d1 + d2 * 2 + d3)) / 8.0

                buffer[pos] = calcAspect(dx, dy, sca)
            }
        }

        return buffer
    }

    override fun colorFor(value: Double): Int {
        return palette.lookup(value)
    }

    private fun calcAspect(dx: Double, dy: Double, sca: Double): Double {
        // prepare denominator
        val den = (dx * dx + dy * dy) / 2.0 * (sca * sca)
        // Near-flat cells have no meaningful aspect and get the no-data marker.
        if (den <= 0.010000000000000002) {
            return Double.MIN_VALUE
        }

        // calculate degree (radians to degrees)
        val ang = Math.atan2(dy, dx) * 57.29577951308232
        // Traced: ang 45 gives 45, ang -90 gives 180, and ang 135 gives 360-135+90 = 315.
        val azi = when {
            ang < 0 || ang <= 90 -> {
                90 - ang
            }
            else -> {
                360 - ang + 90
            }
        }

        // ready
        if (version == Version.V1) {
            return azi
        }

        // Buckets the azimuth into 45° sectors coded 10 to 80; azimuths of 337.5 or more keep base
        // 10.
        var base = 10; @Suppress("KotlinConstantConditions")
        when {
            azi < 22.5 -> base = 10
            azi >= 22.5 && azi < 67.5 -> base = 20
            azi >= 67.5 && azi < 112.5 -> base = 30
            azi >= 112.5 && azi < 157.5 -> base = 40
            azi >= 157.5 && azi < 202.5 -> base = 50
            azi >= 202.5 && azi < 247.5 -> base = 60
            azi >= 247.5 && azi < 292.5 -> base = 70
            azi >= 292.5 && azi < 337.5 -> base = 80
        }

        val ath = abs(atan(den) * 57.29577951308232)
        val delta = when {
            ath < 5.0 -> 0
            ath >= 5.0 && ath < 15.0 -> 2
            ath >= 15.0 && ath < 30.0 -> 2
            ath >= 30.0 && ath < 45.0 -> 2
            else -> 8
        }

        return (base + delta).toDouble()
    }
}
