/*
 * Stand-in for the renderer of points' icons on the map, in the form the points layer
 * (o.ClusterOverlay) draws with: prepared on a canvas, scaled by the settings or the map, a point
 * drawn in a State. The engine that draws a point's icon from its style (icon bitmaps, badges,
 * tints: o.MarkerFactory2, the marker registry, the points' backgrounds) exists nowhere in a
 * usable form; src/main/java/o/CanvasRenderer.kt is written on it in another form and stays out.
 * This one draws a point of the database with its style's icon (o.MarkerFactory2), every other
 * point as the renderer's marker (o.ShadowMarker) at scale 1, or nothing without a marker.
 */
package stubs.render

import android.graphics.Canvas
import android.graphics.RectF
import o.MapContent
import o.MarkerFactory2
import o.ProfileRecord
import o.PolylineStyle
import o.ShadowMarker
import o.`access$300`
import o.Track

class CanvasRenderer {

    /** How a point is drawn: as it is, under the pointer, or highlighted. */
    enum class State { NORMAL, ON_HOVER, HIGHLIGHTED }

    /** [State] under the name the marker preview draws with. */
    typealias Mode = State

    private var canvas: Canvas? = null
    private var marker: ShadowMarker? = null
    private var scale = 1f

    fun setMarker(marker: ShadowMarker?) {
        this.marker = marker
    }

    fun marker(): ShadowMarker? = marker

    fun resetScale() {
        scale = 1f
    }

    /** Scale by the icon size settings: no icons are drawn here, the markers keep scale 1. */
    fun scaleByPref(content: MapContent) {
        resetScale()
    }

    fun scaleByPrefLowPerformance(content: MapContent) {
        resetScale()
    }

    /** Scale by the map's zoom: the markers keep scale 1. */
    fun scaleByMap(content: MapContent) {
        resetScale()
    }

    /** Scale the points' icons are drawn at. */
    fun iconScale(): Float = scale

    /** Binds the canvas the next points are drawn on (the active state and style choose icons). */
    fun prepare(canvas: Canvas, active: Boolean, style: PolylineStyle?) {
        this.canvas = canvas
    }

    /** Distance below a point its label starts at: under the marker. */
    fun labelOffset(): Float = if (marker == null) 0f else radius()

    /** Radius of the marker drawn at the scale in use, in px: 6 dp at scale 1. */
    private fun radius(): Float = scale * `access$300`.read(MARKER_RADIUS_DP)

    /** Scale o.ShadowMarker takes to draw [radius] (its inner shape is its scale times MarkerFactory2.baseSize). */
    private fun markerScale(): Float = radius() / MarkerFactory2.baseSize

    /** Same as [prepare]: binds the canvas the next points are drawn on. */
    fun begin(canvas: Canvas, active: Boolean, style: PolylineStyle?) = prepare(canvas, active, style)

    /** Sets the scale the next points are drawn at (1 is the icon's own size). */
    fun setScale(scale: Float) {
        this.scale = scale
    }

    /**
     * Draws a point of the database with the icon of its style (or the renderer's marker), its
     * bottom at [x], [y]; nothing without either.
     */
    fun drawMarker(record: ProfileRecord, state: State, x: Float, y: Float) {
        val c = canvas ?: return
        val icon = record.style()?.let { MarkerFactory2.createMarker(it) }
        if (icon != null) {
            val w = icon.width * scale
            val h = icon.height * scale
            c.drawBitmap(icon, null, RectF(x - w / 2f, y - h, x + w / 2f, y), null)
            return
        }
        val m = marker ?: return
        val r = radius()
        if (state == State.NORMAL) m.drawNormal(c, x, y - r, markerScale()) else m.drawHighlight(c, x, y - r, markerScale())
    }

    fun drawPoint(track: Track, state: State, x: Float, y: Float) {
        val c = canvas ?: return
        val m = marker ?: return
        if (state == State.NORMAL) m.drawNormal(c, x, y, markerScale()) else m.drawHighlight(c, x, y, markerScale())
    }

    private companion object {
        const val MARKER_RADIUS_DP = 6f
    }
}
