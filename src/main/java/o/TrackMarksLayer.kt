package o

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * Layer of one track on the map: its line, drawn with the track's style (or the layer's own
 * normal and selected styles), over the marks (the track's points) its cluster layer draws.
 */
open class TrackMarksLayer @JvmOverloads constructor(
    track: Catalog2,
    private val normalStyle: GeoDataStyle? = null,
    private val selectedStyle: GeoDataStyle? = null,
    /**
     * A layer that only shows the track (a preview or imported overlay), not a track of the
     * user's data.
     */
    val isPreview: Boolean = false
) : ClusterOverlay(normalStyle) {

    /** Layer of a track that is only shown (a preview or imported overlay). */
    constructor(track: Catalog2, preview: Boolean) : this(track, null, null, preview)

    /** Kind of the track: a track of the data or a route of the route planner. */
    enum class Type { BASIC, ROUTE_PLANNER }

    /** Where the layer shows its track: on the map as such, or within the route planner. */
    enum class Mode { BASIC, ROUTE_PLANNER }

    /** State of the track in the route planner: accepted as a part of the route, or declined. */
    enum class State { ACCEPTED, DECLINED }

    /** The track shown. */
    @get:JvmName("trackValue")
    val track: Catalog2 = track

    private var type = Type.BASIC
    private var mode = Mode.BASIC
    private var state = State.ACCEPTED
    private var priority = 0
    private var selected = false

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    fun track(): Catalog2 = track

    fun getTrack(): Catalog2 = track

    fun setType(type: Type) {
        this.type = type
    }

    fun getType(): Type = type

    /** The track is a route of the route planner. */
    val isRoutePlanner: Boolean
        get() = type == Type.ROUTE_PLANNER

    fun mode(): Mode = mode

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun setState(state: State) {
        this.state = state
    }

    fun getState(): State = state

    /** Order of the layer among the track layers; higher is drawn later (on top). */
    fun setPriority(priority: Int) {
        this.priority = priority
    }

    fun getPriority(): Int = priority

    /** The track is selected: it is drawn with the selected style. */
    fun setSelected(selected: Boolean) {
        this.selected = selected
        invalidate(false)
    }

    /** Key of the track's icon (its style's icon), empty when it has none. */
    val iconKey: String
        get() = style()?.iconUrl ?: ""

    /** The track or its style changed: the layer is drawn anew from it. */
    fun refresh() {
        invalidate(true)
    }

    // style the line is drawn with: the selected or normal style of the layer, else the track's
    private fun style(): GeoDataStyle? = (if (selected) selectedStyle else null) ?: normalStyle ?: track.style

    override fun onDraw(canvas: Canvas, viewport: ViewportTransform) {
        drawLine(canvas, viewport)
        super.onDraw(canvas, viewport)
    }

    /** Screen positions (x, and y in [markerY]) of the track's points as last drawn. */
    val markerX = ArrayList<Float>()
    val markerY = ArrayList<Float>()

    /** `true` when the last drawing placed marks of the track's points. */
    val hasMarkers: Boolean
        get() = markerX.isNotEmpty()

    /** `true` when the track has points to mark. */
    val hasMarkerPoints: Boolean
        get() = track.points.isNotEmpty()

    /**
     * Whether the track with [key] is shown by this layer: for its own track the layer's
     * visibility, [default] for any other.
     */
    fun isVisible(key: Long, default: Boolean): Boolean = if (key == track.key) isVisible() else default

    private fun drawLine(canvas: Canvas, viewport: ViewportTransform) {
        val points = track.points
        markerX.clear()
        markerY.clear()
        if (points.size < 2) {
            return
        }
        val path = Path()
        points.forEachIndexed { i, loc ->
            val p = viewport.geoToScreen(loc)
            if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
            markerX.add(p.x)
            markerY.add(p.y)
        }
        val lineStyle = style()?.lineStyle ?: LineStyle()
        linePaint.color = lineStyle.color
        linePaint.strokeWidth = ScreenMetrics.dpToPx(lineStyle.width)
        canvas.drawPath(path, linePaint)
    }

    /** Index of the track's point a selection point lies on (-1 for none), set by the selection. */
    var pointIndex: Int = -1

    /** The track is selected (see [setSelected]). */
    fun isSelected(): Boolean = selected

    // index of the track's point selected on the map, -1 for none
    private var selectedIndex = -1

    /** Index of the track's point selected on the map, -1 for none. */
    fun getSelectedIndex(): Int = selectedIndex

    /** Selects the track's point at [index] (-1 for none). */
    fun setSelectedIndex(index: Int) {
        selectedIndex = if (index in 0 until track.pointsCount()) index else -1
    }
}
