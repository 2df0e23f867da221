package o

/**
 * Marked parts of a track that the track layer (o/TrackMarksLayer.kt) draws beside its line
 * (o/PathOverlay.kt): each a range of the track's points ([Segments.Range]) with its part
 * ([TrackSegment]: a line or a point, its style, the zooms it is shown at). The build's tracks
 * (Track2, TrackRecord) store no such parts, so a track's info is empty ([size] 0) and the layer
 * makes no overlay.
 */
class SegmentInfo(@Suppress("UNUSED_PARAMETER") track: Track2) {

    /** A marked part of a track: its [type], [style] and the zooms it is shown at. */
    class TrackSegment(
        private val type: SegmentType,
        private val style: Style,
        private val minZoom: Int,
        private val maxZoom: Int,
        val name: String
    ) {
        fun type(): SegmentType = type
        fun style(): Style = style
        fun minZoom(): Int = minZoom
        fun maxZoom(): Int = maxZoom
    }

    /** Colour a part is drawn in. */
    class Style(private val color: Int) {
        fun colorIndex(): Int = color
    }

    private val segments = Segments<TrackSegment>()

    fun size(): Int = segments.size()

    /** Each part with its range of points. */
    fun pairs(): List<Pair<Segments<TrackSegment>.Range, TrackSegment>> = segments.pairs()
}

/** Kind of a marked part of a track: a line along its points or a point. */
enum class SegmentType { LINE, POINT }

/** Values ([T]) each over a range of indexes ([Range]: first and last, both included). */
class Segments<T> {

    inner class Range(private val start: Int, private val end: Int) {
        fun start(): Int = start
        fun end(): Int = end
    }

    private val items = ArrayList<Pair<Range, T>>()

    fun add(start: Int, end: Int, value: T) {
        items.add(Pair(Range(start, end), value))
    }

    fun size(): Int = items.size

    fun pairs(): List<Pair<Range, T>> = items
}

/** The app's settings, as the marked parts of a track (o/PathOverlay.kt) ask whether they are shown. */
object App {
    @JvmStatic
    fun prefs(): AppSettings = AppSettings
}

/** Tracks are shown on the map. */
fun AppSettings.trackVisible(): Boolean = tracksVisible().getValue()

/** Routes (tracks of the route planner) are shown on the map. */
fun AppSettings.routeVisible(): Boolean = tracksVisible().getValue()

/** The route planner's tracks are shown. */
fun AppSettings.planner(): Boolean = true
