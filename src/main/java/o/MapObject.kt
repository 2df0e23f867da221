package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Paint
import android.graphics.RectF

/**
 * Object drawn on the map: the map-item base ([MapItemLayer]) under the name the overlays of the
 * map screen (current location, scale circles, route lines) extend, with the members they use.
 * Their hooks are called from the base's steps: [prepareLabels] when the layer is prepared,
 * [drawItem] when it draws through the camera's transform, [update] when the drawn layer moves,
 * [fillFeatures], [onItemsChanged] and [collectItems] when the items in a rectangle are collected
 * (the query's hits, of the kind each version names).
 */
abstract class MapObject : MapItemLayer() {

    /** Kind of an item query the overlays' [onItemsChanged] is told about. */
    interface Layout

    /** Kind of a selection query the overlays' [collectItems] is told about. */
    interface SelectionCallback

    /** Kind of a feature query ([fillFeatures]): the base's query causes. */
    interface Callback

    /** State of the map screen the overlays draw with (location, camera, markers). */
    fun measureState(): MeasureState = (mapContent ?: MapContent.instance).getItemManager().measureState

    /** The map the overlays draw on and its screen. */
    fun mapContext(): MapDrawContext = MapDrawContext(mapContent ?: MapContent.instance, measureState())

    /** Scale the map's objects are drawn at, as the base draws texts and icons. */
    val scale: Float
        get() = (mapContent ?: MapContent.instance).getScale()

    /** The map the object draws on (the package matchers place their entries with its projection). */
    fun getView(): MapContent = mapContent ?: MapContent.instance

    /** The package matchers attached to the object (its children that are matchers). */
    fun getItems(): List<PackageMatcher> = children?.filterIsInstance<PackageMatcher>() ?: emptyList()

    /** Draws [bitmap] centered at [point], turned by [angle] degrees (see the base's drawBitmap). */
    fun drawArrow(bitmap: Bitmap, angle: Float, canvas: Canvas, point: Geometry4.Point) {
        drawBitmap(bitmap, angle, canvas, Geometry2.Point(point.x, point.y))
    }

    /** Draws a line between two screen points, as the base's drawLine (clipped to the screen). */
    fun drawLine(canvas: Canvas, x1: Double, y1: Double, x2: Double, y2: Double, paint: Paint) {
        drawLine(canvas, x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat(), paint)
    }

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
        if (xCoords.isNotEmpty()) (origin[0] + xCoords[0]).toFloat() else getCenterX()

    /** Screen y of the object: its first point, or the view's center when it has none. */
    fun screenY(): Float =
        if (yCoords.isNotEmpty()) (origin[1] + yCoords[0]).toFloat() else getCenterY()

    /** The rectangle (in screen pixels) meets the drawn area of the screen. */
    fun isVisible(bounds: RectF2): Boolean = MapItemLayer.isRectVisible(bounds)

    /** Every point of the geometry (in screen pixels) lies within the drawn area of the screen. */
    fun isInside(geometry: Geometry): Boolean =
        geometry.coordinates().all { isInsideScreen(it.x.toFloat(), it.y.toFloat(), 0f, 0f) }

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
    protected open fun onItemsChanged(list: List<FeatureQuery.Item>, bounds: RectF, layout: Layout) {
    }

    /** Adds the object's selectable entries within [rect] to [list]. */
    protected open fun collectItems(list: MutableList<FeatureQuery.Entry>, rect: RectF, callback: SelectionCallback) {
    }

    /** A point of the drawn line, in screen pixels ([isLast]: the last one). */
    protected open fun setLineGeometry(x: Float, y: Float, isLast: Boolean) {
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

    override fun drawCustom(list: List<FeatureQuery.Item>, rectF: RectF, cause: Write) {
        onItemsChanged(list, rectF, QueryCause)
    }

    @Suppress("UNCHECKED_CAST")
    override fun collectItems(list: List<FeatureQuery.Result>, rectF: RectF, cause: MarksWatcher) {
        collectItems(list as MutableList<FeatureQuery.Entry>, rectF, QueryCause)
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

    /** The map screen the object is drawn on. */
    fun getScreen(): MapContent = getView()

    /** Area of [screen] in square pixels (at least 1). */
    fun getScreenArea(screen: MapContent): Float =
        maxOf(1.0f, screen.camera().getWidth().toFloat() * screen.camera().getHeight().toFloat())

    /** The projected points still stand for the map as drawn: the object is initialized and not moved since. */
    fun isProjectionValid(): Boolean = isInitialized() && !isMoving()

    /** Many points are drawn simplified (every few points) at the low zooms. */
    fun isSimplifyEnabled(): Boolean = getMaxPoints() > 0

    /** The map is being moved or zoomed (an animation runs). */
    fun isMoving(): Boolean = getView().isAnimating()

    /** Zoomed out far (below the simplification zoom): objects are drawn with fewer details. */
    fun isReducedDetail(): Boolean = MapItemLayer.zoomLevel < Dimensions.TrackSimplificationZoom

    /** Grows the object's screen bounds ([getBounds], once its points are projected) by [rect] (its labels, for instance). */
    fun extendArea(rect: RectF) {
        getBounds()?.union(rect)
    }

    /** [bounds] (in map pixels) meets the drawn screen; [withOffset]: shifted by the pan offset first. */
    fun isInView(bounds: BoundingBox, withOffset: Boolean): Boolean {
        val dx = if (withOffset) offset[0] else 0.0f
        val dy = if (withOffset) offset[1] else 0.0f
        val rect = bounds.toRectF()
        rect.offset(dx, dy)
        return isVisibleRect(rect)
    }

    /** The map is drawn again. */
    fun invalidateScreen() {
        getView().redraw()
    }

    /** Adds the object's shapes (its line) to [collector]. */
    open fun collectShapes(collector: ShapeCollector) {
    }

    private var clickable = true

    /** Taps on the map reach the object ([onClick]); a line drawn only to show something is not clickable. */
    fun setClickable(value: Boolean) {
        clickable = value
    }

    fun isClickable(): Boolean = clickable
}
