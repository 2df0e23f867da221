/*
 * Draws one geometry onto a Canvas through a CanvasDrawer, reading its coordinates from shared x
 * and y arrays starting at startIndex. Points go straight to the drawer. Lines and containers are
 * turned into Paths on the first draw and kept in cached and parts, so later calls reuse those
 * paths and ignore any new arrays or offsets. The index cursor walks the arrays across every ring,
 * so a container's outer ring and inner rings occupy consecutive entries.
 */
package o

import android.graphics.Canvas
import android.graphics.Path
import app.Logger4
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException

class GeometryRenderer(
    private val geometry: Geometry,
    private val drawer: CanvasDrawer,
    private val startIndex: Int
) {

    private var cached: Path? = null
    private var parts: MutableList<Path>? = null
    /**
     * Read cursor into xs and ys. It is reset to startIndex before a geometry's paths are built
     * and advances once for each point consumed.
     */
    private var index = 0

    /**
     * Rejecting DataGroupNode at construction means draw never has to handle it.
     */
    init {
        if (geometry is DataGroupNode) {
            throw InvalidParameterException("GeometryCollection type is not supported")
        }
    }

    fun draw(canvas: Canvas, xs: DoubleArray, ys: DoubleArray, offsetX: Float, offsetY: Float) {
        when (val g = geometry) {
            is GeometryPoint -> drawPoint(canvas, xs, ys, g.style())
            is LineStringGeometry -> drawLine(canvas, g, xs, ys, offsetX, offsetY)
            is GeometryContainer -> drawContainer(canvas, g, xs, ys, offsetX, offsetY)
            else -> {
                // Any other geometry type draws nothing and only logs a warning.
                Logger4.w(null, "GeometryRenderer", "drawGeometry($canvas, $xs, $ys), unsupported geometry type")
            }
        }
    }

    private fun drawPoint(canvas: Canvas, xs: DoubleArray, ys: DoubleArray, extra: Any?) {
        drawer.drawPoint(canvas, xs[startIndex].toFloat(), ys[startIndex].toFloat(), extra)
    }

    private fun drawLine(canvas: Canvas, line: LineStringGeometry, xs: DoubleArray, ys: DoubleArray, offsetX: Float, offsetY: Float) {
        val cachePath = cached ?: run {
            index = startIndex
            val p = Path()
            cached = p
            buildPath(line, p, xs, ys, offsetX, offsetY)
            p
        }
        drawer.fillPath(canvas, cachePath, geometry.style())
    }

    private fun drawContainer(canvas: Canvas, container: GeometryContainer, xs: DoubleArray, ys: DoubleArray, offsetX: Float, offsetY: Float) {
        val cachePath = cached ?: run {
            index = startIndex
            val p = Path()
            cached = p
            // The outer ring is built first. For example, with startIndex 5 a 4-point outer ring
            // uses entries 5 to 8, and a 3-point inner ring then uses entries 9 to 11. Both casts
            // throw if a ring is not a LineStringGeometry.
            val main = container.outerRing() as LineStringGeometry
            buildPath(main, p, xs, ys, offsetX, offsetY)

            val n = container.innerRingCount()
            // With no inner rings, parts stays null and the drawer receives null as the holes
            // list.
            if (n > 0) {
                val list = mutableListOf<Path>()
                parts = list
                for (i in 0 until n) {
                    val pp = Path()
                    val part = container.innerRing(i) as LineStringGeometry
                    buildPath(part, pp, xs, ys, offsetX, offsetY)
                    list.add(pp)
                }
            }
            p
        }

        drawer.drawPathWithHoles(canvas, cachePath, parts, geometry.style())
    }

    private fun buildPath(line: LineStringGeometry, path: Path, xs: DoubleArray, ys: DoubleArray, offsetX: Float, offsetY: Float) {
        // rewind empties the path so it holds only this ring. Offsets are subtracted before the
        // Float conversion, and a ring whose pointCount is 0 still consumes one entry.
        path.rewind()
        path.moveTo((xs[index] - offsetX).toFloat(), (ys[index] - offsetY).toFloat())
        index++
        val n = line.pointCount()
        for (i in 1 until n) {
            path.lineTo((xs[index] - offsetX).toFloat(), (ys[index] - offsetY).toFloat())
            index++
        }
    }
}
