/*
 * Draws stroked outlines of screen polygons on a view that fills the activity's root. setGeometry
 * stores the shape from copy(), wrapping a non-multi geometry as a one-part MultiPolygonGeometry,
 * and invalidates the view. onDraw then turns each part's coordinate list into a closed Path.
 * attach must run before setGeometry, because setGeometry uses the lateinit view; onDraw draws
 * nothing until a polygon has been set.
 */
package com.dradenia.locus.features.mainActivity

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.dradenia.locus.features.mainActivity.components.MacBase
import o.ColorPalette
import o.CoordinateConverter
import o.DebugLog
import o.GeoShape
import o.GeometryContainer
import o.MultiPolygonGeometry
import o.ViewGroups

/**
 * Debug overlay that draws outlines of the current screen polygons.
 */
class ScreenDebugOverlay protected constructor() : MacBase(null) {

    private lateinit var view: DebugView

    private lateinit var polygon: MultiPolygonGeometry


    override fun attach() {
        view = DebugView()
        // Width and height of -1 equal MATCH_PARENT, so the view covers the whole root.
        ViewGroups.findRoot(activity()).addView(view, -1, -1)
    }

    override fun views(): Array<View> {
        return arrayOf(view)
    }

    override fun setGeometry(geometry: GeoShape): GeoShape {
        polygon = if (geometry is MultiPolygonGeometry) {
            geometry.copy()!! as MultiPolygonGeometry
        } else {
            MultiPolygonGeometry(arrayOf(geometry.copy()!! as GeometryContainer), CoordinateConverter())
        }
        view.invalidate()

        // The argument is returned as received; only the stored copy is drawn.
        return geometry
    }


    private inner class DebugView : View(activity()) {

        override fun onDraw(canvas: Canvas) {
            // Guards against a draw pass that happens after attach but before the first
            // setGeometry.
            if (!this@ScreenDebugOverlay::polygon.isInitialized) {
                return
            }

            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.color = ColorPalette.debugPolygon()
            // stroke width is resolved reflectively
            paint.strokeWidth = try {
                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 4.0f) as Float
            } catch (e: Throwable) {
                // Reflection wraps errors from read in an InvocationTargetException, so the cause
                // is rethrown to surface the original error.
                throw e.cause ?: e
            }

            DebugLog.print("onDraw(), screen: $polygon")
            for (i in 0 until polygon.numGeometries()) {
                val poly = polygon.getGeometry(i)!! as GeometryContainer
                DebugLog.print("  poly: $poly")

                val path = Path()
                // The path starts at the first coordinate, runs through the rest and returns to
                // the first, so vertices A, B, C draw A-B-C-A; each part needs at least one
                // coordinate.
                path.moveTo(poly.coords()[0].x.toFloat(), poly.coords()[0].y.toFloat())

                for (i in 1 until poly.coords().size) {
                    path.lineTo(poly.coords()[i].x.toFloat(), poly.coords()[i].y.toFloat())
                }
                path.lineTo(poly.coords()[0].x.toFloat(), poly.coords()[0].y.toFloat())

                canvas.drawPath(path, paint)
            }
        }
    }
}
