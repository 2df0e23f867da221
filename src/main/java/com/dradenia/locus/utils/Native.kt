package com.dradenia.locus.utils

import android.content.Context

/**
 * Native library of the application.
 */
object Native {

    /** Name of the native library. */
    private const val LIBRARY = "locus"

    // result of the first load
    private var loaded: Boolean? = null

    /**
     * Load the native library once.
     *
     * @return `true` if the library is loaded and usable
     */
    @JvmStatic
    @Synchronized
    fun isValid(context: Context): Boolean {
        loaded?.let { return it }
        val ok = try {
            System.loadLibrary(LIBRARY)
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        }
        loaded = ok
        return ok
    }

    /**
     * Version type of the application, read from the native library; `-1` when the library is
     * not usable.
     */
    @JvmStatic
    fun getVersionType(context: Context): Int {
        if (!isValid(context)) {
            return -1
        }
        return nativeGetVersionType(context)
    }

    @JvmStatic
    private external fun nativeGetVersionType(context: Context): Int

    /**
     * Fills [dem] with the elevation of each pixel of a [width] x [height] tile and [padding]
     * pixels around it, interpolated (bilinear) from the grid of [altitudes]: [cols] x [rows]
     * points laid over the tile with one extra point outside each side. The library's version of
     * this step is not at hand, so it is done here. [mode] 0 is the only mode; [resolution] (px
     * per metre) does not change the interpolation.
     *
     * @return 1 when [dem] was filled, 0 for a grid or tile it can't be filled from
     */
    @JvmStatic
    fun prepareShaderData(mode: Int, altitudes: DoubleArray, cols: Int, rows: Int, dem: DoubleArray,
                          width: Int, height: Int, padding: Int, resolution: Double): Int {
        val gridX = cols - 3
        val gridY = rows - 3
        val demW = width + 2 * padding
        val demH = height + 2 * padding
        if (mode != 0 || gridX <= 0 || gridY <= 0 || width <= 0 || height <= 0
            || altitudes.size < cols * rows || dem.size < demW * demH) {
            return 0
        }
        for (y in 0 until demH) {
            // pixel centre as a position in the grid: grid point 1 is the tile's top edge
            val gy = (((y - padding) + 0.5) / height * gridY + 1.0).coerceIn(0.0, (rows - 1).toDouble())
            val y0 = minOf(gy.toInt(), rows - 2)
            val fy = gy - y0
            for (x in 0 until demW) {
                val gx = (((x - padding) + 0.5) / width * gridX + 1.0).coerceIn(0.0, (cols - 1).toDouble())
                val x0 = minOf(gx.toInt(), cols - 2)
                val fx = gx - x0
                val a = altitudes[y0 * cols + x0]
                val b = altitudes[y0 * cols + x0 + 1]
                val c = altitudes[(y0 + 1) * cols + x0]
                val d = altitudes[(y0 + 1) * cols + x0 + 1]
                dem[y * demW + x] = (a * (1 - fx) + b * fx) * (1 - fy) + (c * (1 - fx) + d * fx) * fy
            }
        }
        return 1
    }
}
