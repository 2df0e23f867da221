package o

import android.app.Activity
import android.view.View

/**
 * Geometry of what a view covers on the screen, for the main screen components: a rectangle in
 * window pixels (x to the right, y down).
 */
object GeometryHelper {

    /**
     * Rectangle that [view] covers in the window of [host], or null when the view is not shown
     * or has no size yet.
     */
    @JvmStatic
    fun findGeometry(host: Activity, view: View): Geometry? {
        if (view.visibility != View.VISIBLE || view.width == 0 || view.height == 0) {
            return null
        }
        if (view.rootView !== host.window.decorView) {
            return null
        }
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val left = location[0].toDouble()
        val top = location[1].toDouble()
        val right = left + view.width
        val bottom = top + view.height
        return CoordinateConverter.DEFAULT.toContainer(arrayOf(
            Coordinate(left, top), Coordinate(right, top), Coordinate(right, bottom),
            Coordinate(left, bottom)))
    }
}

/**
 * Geometry that covers both this geometry and [other]: the parts of both in one collection
 * (polygons stay a multi-polygon).
 */
fun Geometry.union(other: Geometry): Geometry {
    if (other.isEmpty()) return this
    if (isEmpty()) return other
    val parts = ArrayList<Geometry>()
    listOf(this, other).forEach { g ->
        for (i in 0 until g.geometryCount) {
            parts.add(g.getGeometryN(i))
        }
    }
    if (parts.all { it is GeometryContainer }) {
        return factory.createMultiPolygon(parts.map { it as GeometryContainer }.toTypedArray())
    }
    return factory.createGeometryCollection(parts.toTypedArray())
}
