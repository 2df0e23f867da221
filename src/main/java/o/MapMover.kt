package o

import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * Moves and zooms the map of a [MapContent] by the view's gestures: moves by px of the view,
 * zooms by a factor about a point of the view. The content keeps whole zoom levels, so the
 * factors of a gesture add up until they reach a level; [finishGesture] ends the gesture.
 */
class MapMover(private val content: MapContent) {

    /** Moves made and not yet drawn as final (a drag in progress). */
    private var moveCount = 0

    /** Factor of the gesture not yet applied as a whole zoom level. */
    private var pendingFactor = 1.0

    /** Moves of a drag in progress (0 once the map was drawn after its last move). */
    fun getMoveCount(): Int = moveCount

    /** No drag is in progress (the map was drawn after its last move). */
    fun isReady(): Boolean = moveCount == 0

    /**
     * Moves the map by [dx], [dy] px of the view; [redraw] draws it again and ends the moves
     * counted so far; [detach] (the default) stops the map following the location, false leaves
     * the map's location mode as it is.
     */
    @JvmOverloads
    fun move(dx: Float, dy: Float, redraw: Boolean, detach: Boolean = true) {
        if (dx != 0f || dy != 0f) {
            content.setCenter(content.projection.fromScreen(
                content.viewWidth / 2f + dx, content.viewHeight / 2f + dy))
            if (detach) {
                content.locationMode = MapContent.LocationMode.FREE
            }
            moveCount++
        }
        if (redraw) {
            moveCount = 0
            content.notifyChanged()
        }
    }

    /**
     * One step of a fling: moves by [dx], [dy] px; [finish] marks the last step, which ends the
     * move; [detach] as in [move].
     */
    fun moveBy(dx: Float, dy: Float, finish: Boolean, detach: Boolean) {
        move(dx, dy, finish, detach)
        if (finish) {
            finishGesture()
        }
    }

    /**
     * Zooms by [factor] (2 is one level in) about the point [x], [y] of the view (the view's
     * center when not given); [gesture] true leaves the gesture open for [finishGesture].
     */
    @JvmOverloads
    fun zoom(factor: Float, gesture: Boolean, x: Float = -1f, y: Float = -1f) {
        if (factor <= 0f) {
            return
        }
        pendingFactor *= factor
        val levels = (ln(pendingFactor) / ln(2.0)).let { if (gesture) it.toInt() else it.roundToInt() }
        if (levels != 0) {
            zoomBy(levels, x, y)
            pendingFactor /= Math.pow(2.0, levels.toDouble())
        }
        if (!gesture) {
            pendingFactor = 1.0
        }
        content.notifyChanged()
    }

    /** Ends a gesture: the rest of its zoom goes to the nearest level, its moves are done. */
    fun finishGesture() {
        val levels = (ln(pendingFactor) / ln(2.0)).roundToInt()
        if (levels != 0) {
            zoomBy(levels, -1f, -1f)
        }
        pendingFactor = 1.0
        moveCount = 0
        content.notifyChanged()
    }

    /** Changes the zoom by [levels], keeping the location under [x], [y] where it is on the view. */
    private fun zoomBy(levels: Int, x: Float, y: Float) {
        val pivot = x >= 0f && y >= 0f
        val before = if (pivot) content.projection.fromScreen(x, y) else null
        content.zoom = (content.zoom + levels).coerceIn(MapContent.MIN_ZOOM, MapContent.MAX_ZOOM)
        if (before != null) {
            val after = content.projection.toScreen(before)
            move(after.x - x, after.y - y, false, false)
        }
    }
}
