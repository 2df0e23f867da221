/*
 * Stand-in for the renderer of points' icons on the map, in the form the points layer
 * (o.ClusterOverlay) draws with: prepared on a canvas, scaled by the settings or the map, a point
 * drawn in a State. The engine that draws a point's icon from its style (icon bitmaps, badges,
 * tints: o.MarkerFactory2, the marker registry, the points' backgrounds) exists nowhere in a
 * usable form; src/main/java/o/CanvasRenderer.kt is written on it in another form and stays out.
 * This one draws every point as the renderer's marker (a plain circle) at scale 1, or nothing
 * without a marker.
 */
package stubs.render

import android.graphics.Canvas
import o.MapContent
import o.ProfileRecord
import o.PolylineStyle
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
    fun labelOffset(): Float = marker?.radius(scale) ?: 0f

    /** Same as [prepare]: binds the canvas the next points are drawn on. */
    fun begin(canvas: Canvas, active: Boolean, style: PolylineStyle?) = prepare(canvas, active, style)

    /** Sets the scale the next points are drawn at (1 is the icon's own size). */
    fun setScale(scale: Float) {
        this.scale = scale
    }

    /**
     * Draws a point of the database with the marker of its style (or the renderer's marker), its
     * bottom at [x], [y]; nothing without a marker.
     */
    fun drawMarker(record: ProfileRecord, state: State, x: Float, y: Float) {
        val c = canvas ?: return
        val m = record.style()?.let { MarkerFactory2.createMarker(it) } ?: marker ?: return
        val r = if (state == State.NORMAL) m.radius(scale) else m.radius(scale) * 1.5f
        if (state == State.NORMAL) m.drawNormal(c, x, y - r, scale) else m.drawHighlight(c, x, y - r, scale)
    }

    fun drawPoint(track: Track, state: State, x: Float, y: Float) {
        val c = canvas ?: return
        val m = marker ?: return
        if (state == State.NORMAL) m.drawNormal(c, x, y, scale) else m.drawHighlight(c, x, y, scale)
    }
}
