package o

import android.graphics.Canvas
import android.graphics.Color
// The map items this file names, as they stand in the build:
// - MapLayer: the layer of points (its tracks() are the points, trackCount their number).
// - MapView2: the layer of one track (the first commit's o/MapView2.kt, built as o/TrackMarksLayer.kt).
// - MapOverlayLayer: a ground overlay; its transform is the KML GroundOverlay with its corners.
// - BitmapOverlay: an image at a fixed place of the view.
// - BoundsAware: any map item, which adds where it lies to a box (MapGraphicItem.addBounds).
import o.ClusterOverlay as MapLayer
import o.TrackMarksLayer as MapView2
import o.MapGraphicItem as BoundsAware

/**
 * Drawing and scanning helpers shared by map views; the drawing methods mutate the shared paints
 * in MapPaints.
 */
object RenderUtils {

    // ======================================
    // Paint
    // ======================================

    @JvmField
    var penColor: Int = ColorProvider.instance.makeColor(Color.WHITE, 150)

    /** Default background of the heading line (KEY_I_MAP_HEADING_LINE_COLOR_BG), as MapStyles reads it. */
    const val HEADING_LINE_COLOR_BG: Int = Color.WHITE

    /** Default background of the line to the GPS position (KEY_I_LINE_TO_GPS_COLOR_BG), as MapPaints reads it. */
    const val defaultColor: Int = Color.WHITE

    /** Default colour of the guidance line, Color.rgb(0, 150, 150) as the guidance colour setting of PrefsRegistry takes it. */
    const val DEFAULT_GUIDANCE_COLOR: Int = 0xFF009696.toInt()

    // ======================================
    // Icons
    // ======================================

    const val ICON_SIZE = 8

    // ======================================
    // Drawing
    // ======================================

    @JvmStatic
    /** A circle of [radiusM] metres of [mapContent] around [x], [y], drawn as [drawHalo] draws one. */
    fun draw(mapContent: MapContent, canvas: Canvas, x: Float, y: Float, radiusM: Float, color: Int) {
        if (radiusM <= 0.0) return
        val radius = radiusM * mapContent.projection.pixelsPerMeter()
        MapStyles.instance.fillPaint.color = color
        MapStyles.instance.fillPaint.alpha = 25
        MapStyles.instance.outlinePaint.color = color
        MapStyles.instance.outlinePaint.alpha = 100
        canvas.drawCircle(x, y, radius, MapStyles.instance.fillPaint)
        canvas.drawCircle(x, y, radius, MapStyles.instance.outlinePaint)
    }

    fun drawHalo(state: MeasureState, canvas: Canvas, x: Float, y: Float, radiusPt: Float, color: Int) {
        // A zero or negative radius draws nothing and leaves the shared paints untouched.
        if (radiusPt <= 0.0) return

        // Alpha must be set after color, because Paint.setColor also overwrites alpha with the
        // color's own alpha.
        MapStyles.instance.fillPaint.color = color
        // Out of 255, so the fill stays faint and the stroke at 100 stands out more.
        MapStyles.instance.fillPaint.alpha = 25
        MapStyles.instance.outlinePaint.color = color
        MapStyles.instance.outlinePaint.alpha = 100
        // The radius is given in points and scales with zoom, so the halo grows as the map zooms
        // in.
        val radius = radiusPt * state.zoomScale().value
        // The fill is drawn before the stroke so the outline stays on top.
        canvas.drawCircle(x, y, radius, MapStyles.instance.fillPaint)
        canvas.drawCircle(x, y, radius, MapStyles.instance.outlinePaint)
    }

    // ======================================
    // Route overlay
    // ======================================

    fun createRouteOverlay(
            receiver: RouteOverlay.Receiver,
            isPlan: Boolean): RouteOverlay {
        val result = RouteOverlay(RouteOverlay.Priority.LOW).also { overlay ->
            overlay.setColor(0)
            overlay.getLabelColorValue(0)
            overlay.setReceiver(receiver)
            overlay.setFlag(isPlan)
            overlay.setFirstExecutor(AppContext.I.firstExecutorFactory().createExecutor())
            overlay.setExecutor(AppContext.I.executorFactory().createExecutor())
        }
        // Styling goes through the public method, so new overlays and ones restyled later look the
        // same.
        styleRouteOverlay(result)
        return result
    }

    fun styleRouteOverlay(overlay: RouteOverlay) {
        overlay.setColor(ColorProvider.instance.makeColor(Color.MAGENTA, 200))
        overlay.getLabelColorValue(penColor)
        overlay.setVisible(true)
        overlay.setClickable(false)
    }

    // ======================================
    // Scanning helpers
    // ======================================

    @JvmStatic
    fun boundsOf(g: MapItemLayer?): BoundsHolder {
        // An empty box stays invalid unless some leaf includes a point.
        val tmp = BoundingBox(0)
        forEachLeaf(g) { item ->
            item.ensureLoaded(); when (item) {
                // The track layer, tested first.
                is MapView2 -> {
                    // Iterates over an array copy of the point list, not the live list.
                    for (point in item.track.points.toTypedArray()) {
                        tmp.include(point.latitude, point.longitude)
                    }
                }

                is MapLayer -> {
                    for (waypoint in item.tracks()) {
                        tmp.include(waypoint.location.latitude, waypoint
                                .location.longitude)
                    }
                }

                is MapOverlayLayer -> {
                    val pair = item.transform
                    // Overlays without valid bounds are skipped, and both corners widen the box.
                    if (pair != null && pair.isValid()) {
                        tmp.include(pair.firstCorner.latitude, pair
                                .firstCorner.longitude)
                        tmp.include(pair.secondCorner.latitude, pair
                                .secondCorner.longitude)
                    }
                }

                is BoundsAware -> {
                    item.collectBounds(tmp)
                }
            }
        }
        return if (tmp.isValid()) {
            BoundsConverter.convert(DistanceChecker.instance.measure(tmp.min().latitude, tmp
                    .min().longitude, 1000.0))
        } else {
            // Nothing was included, so the empty box's own bounds are returned.
            tmp.toBounds()
        }
    }

    /**
     * Returns tracks of MapView2 leaves in traversal order, or an empty list for null or no views.
     */
    @JvmStatic
    fun collectMapViews(g: MapObject?): List<Track2> {
        val result: MutableList<Track2> = mutableListOf()
        forEachLeaf(g) { o ->
            if (o is MapView2) {
                result.add(Track2.of(o.track))
            }
        }
        return result
    }

    // ======================================
    // Counting helpers
    // ======================================

    class Counts {

        var points: Int = 0

        var lines: Int = 0

        var areas: Int = 0

        var polygons: Int = 0

        /**
         * Sum of all four counters, computed on each read.
         */
        val total: Int get() = points + lines + areas + polygons

        /** Same as [total]. */
        fun count(): Int = total
    }

    /**
     * A MapLayer adds its trackCount to points, not one. BoundsAware items that are neither point
     * nor line are not counted.
     */
    @JvmStatic
    fun countObjects(g: MapObject?): Counts {
        val tracker = Counts()
        forEachLeaf(g) { item ->
            when (item) {
                // The track layer, tested first.
                is MapView2 -> {
                    tracker.lines++
                }

                is MapLayer -> {
                    tracker.points += item.trackCount()
                }

                is MapOverlayLayer -> {
                    tracker.areas++
                }

                is BitmapOverlay -> {
                    tracker.polygons++
                }

                is BoundsAware -> {
                    if (item.isPoint) {
                        tracker.points++
                    } else if (item.isLine) {
                        tracker.lines++
                    }
                }
            }
        }
        return tracker
    }

    // ======================================
    // Helpers
    // ======================================

    private fun forEachLeaf(g: MapItemLayer?, action: (MapItemLayer) -> Unit) {
        // A null root gives no calls.
        g ?: return
        // Groups are only recursed into; action never receives a group itself.
        if (g is OverlayGroup) {
            for (item in g.children(true)) {
                forEachLeaf(item, action)
            }
        } else {
            action(g)
        }
    }

    /** Objects in [g] by kind (see [countObjects]). */
    @JvmStatic
    fun getItemCount(g: MapObject?): Counts = countObjects(g)

    /** Center of the box around the objects in [g] (see [boundsOf]): x is the longitude, y the latitude. */
    @JvmStatic
    fun getCenter(g: MapObject?): Location2 {
        val bounds = boundsOf(g)
        return Location2(bounds.centerY(), bounds.centerX())
    }
}
