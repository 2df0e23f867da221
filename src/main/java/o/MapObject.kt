package o

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Paint
import android.graphics.RectF

/**
 * Object drawn on the map: the map-item base ([MapItemLayer]) under the name the overlays of the
 * map screen (current location, scale circles, route lines) extend, with the members they use.
 * Their hooks are called from the base's steps: [prepareLabels] when the layer is prepared,
 * [drawItem] when it draws through the camera's transform, [update] when the drawn layer moves,
 * [fillFeatures] when the items in a rectangle are collected.
 */
abstract class MapObject : MapItemLayer() {

    /** Kind of an item query the overlays' [onItemsChanged] is told about. */
    interface Layout

    /** Kind of a selection query the overlays' [collectItems] is told about. */
    interface SelectionCallback

    /** Kind of a feature query ([fillFeatures]): the base's query causes. */
    interface Callback

    /** State of the map screen the overlays draw with (location, camera, markers). */
    fun measureState(): MeasureState = MeasureState.instance

    /** The map the overlays draw on and its screen. */
    fun mapContext(): MapContext = MapContext.instance

    /** Scale of the drawing on the map (density and the user's setting), as the base draws text. */
    val scale: Float
        get() = mapContent?.getScale() ?: 1.0f

    /** Pan offset of the drawn points (x, y): the absolute screen position of a point is origin + its coordinate. */
    val origin: FloatArray
        get() = offset

    /** Screen x of the points as last projected ([projectPoints]), without the pan offset. */
    val xCoords: DoubleArray
        get() = drawX ?: DoubleArray(0)

    /** Screen y of the points as last projected ([projectPoints]), without the pan offset. */
    val yCoords: DoubleArray
        get() = drawY ?: DoubleArray(0)

    /** Sets the points of the object (they are projected anew on the next draw). */
    fun setLocations(list: List<Location2>) {
        updatePoints(list)
    }

    /** Projects the points to the screen ([xCoords], [yCoords]); false when there is none to draw. */
    fun projectPoints(): Boolean = initPoints()

    /** Screen x of the object: its first point, or the view's center when it has none. */
    fun screenX(): Float =
        if (xCoords.isNotEmpty()) (origin[0] + xCoords[0]).toFloat() else centerX

    /** Screen y of the object: its first point, or the view's center when it has none. */
    fun screenY(): Float =
        if (yCoords.isNotEmpty()) (origin[1] + yCoords[0]).toFloat() else centerY

    /** The rectangle lies within the drawn area of the screen. */
    fun isVisible(bounds: RectF2): Boolean = isRectVisible(bounds, true)

    /** The geometry (in map pixels) lies within the screen. */
    fun isInside(geometry: Geometry): Boolean = viewportGeometry?.contains(geometry) ?: true

    // Hooks of the overlays, called from the base's steps below; empty here.

    /** Prepares the labels of the object before it draws; false when it can't draw. */
    protected open fun prepareLabels(): Boolean = true

    /** Draws the object through the camera's transform. */
    protected open fun drawItem(canvas: Canvas, transform: ViewportTransform) {
    }

    /** The drawn object moved by x, y pixels ([immediate]: the move is finished). */
    protected open fun update(x: Float, y: Float, immediate: Boolean) {
    }

    /** Adds the object's features within [query] to [result]. */
    protected open fun fillFeatures(result: MutableList<FeatureQuery.Item>, query: RectF, mode: Callback) {
    }

    /** The items of the map within [bounds] changed. */
    protected open fun onItemsChanged(list: List<Geometry2.Item>, bounds: RectF, layout: Layout) {
    }

    /** Adds the object's selectable entries within [rect] to [list]. */
    protected open fun collectItems(list: MutableList<MapSelection.Entry>, rect: RectF, callback: SelectionCallback) {
    }

    /** A point of the drawn line, in screen pixels ([z]: the last one). */
    protected open fun setLineGeometry(x: Float, y: Float, z: Boolean) {
    }

    /** A tap on the map at x, y ([longClick]: a long one). */
    open fun onClick(queryX: Float, queryY: Float, longClick: Boolean) {
    }

    override fun initializeItem(): Boolean = prepareLabels()

    override fun drawOn(canvas: Canvas, transformer: ViewportTransform) {
        drawItem(canvas, transformer)
    }

    override fun onViewChanged(dx: Float, dy: Float, finished: Boolean) {
        update(dx, dy, finished)
    }

    override fun collectFeatures(list: List<FeatureQuery.Item>, rectF: RectF, cause: MapItemLayer.Callback) {
        fillFeatures(list as MutableList<FeatureQuery.Item>, rectF, QueryCause)
    }

    /** The base's query causes, as the overlays' hooks are told. */
    private object QueryCause : Callback, Layout, SelectionCallback

    companion object {

        /**
         * Geometry of the map object being worked on now (the one selected on the map), `null`
         * while there is none.
         */
        @Volatile
        @JvmStatic
        var current: Geometry? = null

        /** The screen's area in map pixels, as the last draw set it up; null before it. */
        @JvmStatic
        val viewportGeometry: GeometryContainer?
            get() = MapItemLayer.screenBounds

        /** Draws [text] along [path], its size and offsets scaled like the map's drawing. */
        @JvmStatic
        fun drawText(canvas: Canvas, text: String, path: Path, hOffset: Float, vOffset: Float, paint: Paint) {
            MapItemLayer.drawTextOnPath(canvas, text, path, hOffset, vOffset, paint)
        }
    }
}
