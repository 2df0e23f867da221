package o

import android.graphics.Canvas

/** Drawing helpers of the map objects. */
object MapObjectUtils {

    /**
     * Writes [value] (a distance in metres, in the distance units) at the screen point [x], [y],
     * below it, [size] pixels high, on an outline, as the map's other texts.
     */
    fun drawLabel(state: MeasureState, canvas: Canvas, x: Double, y: Double, value: Double, size: Int) {
        val text = DisplayFormatter.distance().format(value, true)
        val fill = MapPaints.shared.fill()
        val stroke = MapPaints.shared.stroke()
        val textSize = `access$300`.read(size.toFloat()) * state.viewport().scale()
        fill.textSize = textSize
        stroke.textSize = textSize
        fill.textAlign = android.graphics.Paint.Align.CENTER
        stroke.textAlign = android.graphics.Paint.Align.CENTER
        val baseline = (y + textSize * 1.5f).toFloat()
        canvas.drawText(text, x.toFloat(), baseline, stroke)
        canvas.drawText(text, x.toFloat(), baseline, fill)
        // the shared paints go back to their own alignment
        fill.textAlign = android.graphics.Paint.Align.LEFT
        stroke.textAlign = android.graphics.Paint.Align.LEFT
    }

    /**
     * Counts of the content of a map items file ([MapItemStore.read]): its points, tracks and
     * ground overlays (none: the build reads points and tracks only); [otherCount] is all of them.
     */
    class Counts(val pointCount: Int, val trackCount: Int, val overlayCount: Int) {
        val otherCount: Int get() = pointCount + trackCount + overlayCount
    }

    @JvmStatic
    fun countItems(g: MapItemLayer): Counts = Counts(points(g).size, getTracks(g).size, 0)

    /** Tracks of the content [g] of a map items file, as the app's tracks. */
    @JvmStatic
    fun getTracks(g: MapItemLayer): List<Track2> = generateSequence(0) { it + 1 }
        .map { ((g as? OverlayGroup)?.getChild("track_$it") as? TrackMarksLayer)?.track }
        .takeWhile { it != null }
        .map { it as? Track2 ?: Track2().apply { name = it!!.name; locations.addAll(it.locations) } }
        .toList()

    private fun points(g: MapItemLayer?): Array<Track> =
        ((g as? OverlayGroup)?.getChild("points") as? ClusterOverlay)?.tracks() ?: emptyArray()

    /** Bounds of the content [g] of a map items file: longitudes left and right, latitudes top and bottom. */
    @JvmStatic
    fun getBounds(g: MapItemLayer?): BoundsHolder {
        val locations = points(g).map { it.trackPoint } + (g?.let { getTracks(it) } ?: emptyList()).flatMap { it.locations }
        if (locations.isEmpty()) {
            return BoundsHolder()
        }
        return BoundsHolder(locations.minOf { it.lon }, locations.minOf { it.lat }, locations.maxOf { it.lon }, locations.maxOf { it.lat })
    }
}
