/*
 * Rebuilds the segment lists on every build call, so callers read them only after build returns.
 * build first picks simple or sloped coloring, then adds a break wherever longitude jumps, then
 * hands off to one builder, and finally sets corner effects on two shared MapStyles paints. The
 * palette sits in the companion and is shared by all instances.
 */
package o

import android.graphics.CornerPathEffect
import kotlin.math.abs
import kotlin.math.pow

/**
 * Splits projected track points into TrackPath segments. Simple mode fills primarySegments and
 * secondarySegments; sloped mode fills finishedSegments.
 */
class PathSegmentBuilder(
    private val mapView: TrackMarksLayer,
    private val track: Track2,
) {

    /**
     * In simple mode, holds segments that end after the selected draw index, plus the last
     * segment. When nothing is selected, every segment lands here.
     */
    val primarySegments = arrayListOf<TrackPath>()
    /**
     * Holds segments that end at or before the selected draw index.
     */
    private val secondarySegments = arrayListOf<TrackPath>()
    val finishedSegments = arrayListOf<TrackPath>()

    fun build(menu: TrackPathPainter, i: Int, breaksIn: IntArray) {
        primarySegments.clear()
        secondarySegments.clear()
        finishedSegments.clear()
        var breaks = breaksIn

        // The value is a draw index. When it is -1, i > selected is always true, so all segments
        // count as primary.
        val selected = if (mapView.isPointSelected && mapView.isSelectionVisible) {
            mapView.findIndex(mapView.selectedIndex)
        } else {
            -1
        }

        // A forced simple style sets simple to true. Otherwise the style's coloring is used, and
        // it drops to SIMPLE when the style has neither slope nor steps.
        var mode: LineStyle.Coloring
        val simple: Boolean
        if (mapView.forceSimpleStyle()) {
            mode = LineStyle.Coloring.SIMPLE
            simple = true
        } else {
            mode = menu.drawStyle().coloring
            if (!menu.drawStyle().hasSlope() && !menu.drawStyle().hasSteps()) {
                mode = LineStyle.Coloring.SIMPLE
            }
            simple = false
        }

        // a jump of more than 180 degrees in longitude also breaks the line
        val points = mapView.getTrackPoints()!!
        for (j in 0 until points.size - 1) {
            if (abs(points[j + 1].longitude() - points[j].longitude()) > 180.0) {
                // The recorded break is the source index of point j, the point before the jump.
                // For example, longitudes 179 and -179 differ by 358.
                breaks = ArrayUtils3.appendInt(breaks, mapView.toSourceIndex(j), true)
            }
        }

        if (mode == LineStyle.Coloring.SIMPLE) {
            buildSimple(menu, breaks, selected, simple)
        } else {
            buildSloped(menu, mode, breaks)
        }

        // These paints are static, so this radius affects every later user of them.
        MapStyles.bottomLeftPaint.pathEffect = CornerPathEffect(0.1f)
        MapStyles.bottomLeftOutlinePaint.pathEffect = CornerPathEffect(0.1f)
    }

    private fun buildSimple(menu: TrackPathPainter, breaks: IntArray, selected: Int, simple: Boolean) {
        val n = mapView.drawX.size
        // With steps, a segment is split at every draw index that is a multiple of 100. A value of
        // -1 disables splitting through the maxSpan > 0 test.
        val maxSpan = if (menu.drawStyle().hasSteps()) 100 else -1

        var current: TrackPath? = TrackPath(simple)
        current!!.moveTo(
            mapView.drawX[0].toFloat(), mapView.drawY[0].toFloat(),
            track.points[0],
            lastOf(selected < 0)
        )

        var i = 1
        while (i < n) {
            val pi = mapView.toSourceIndex(i)
            val isBreak = ArrayUtils3.containsInt(breaks, pi)
            val maxed = !isBreak && maxSpan > 0 && i % maxSpan == 0

            current!!.lineTo(mapView.drawX[i].toFloat(), mapView.drawY[i].toFloat(), track.points[pi])

            // Point i ends the closed segment. Unless a break follows, it also starts the next
            // segment, so the line stays continuous.
            if (isBreak || i == selected || maxed) {
                addTo(current, i > selected)
                if (isBreak) {
                    // This skips a run of consecutive breaks. For example, with breaks at draw
                    // indices 5 and 6, i goes from 5 to 7, so no line touches point 6.
                    do { } while (ArrayUtils3.containsInt(breaks, mapView.toSourceIndex(++i)))
                    if (i >= n) {
                        // When breaks reach the end, clearing current makes the final addTo a
                        // no-op.
                        current = null
                        break
                    }
                }
                val subPi = mapView.toSourceIndex(i)
                val fresh = TrackPath(simple)
                fresh.moveTo(
                    mapView.drawX[i].toFloat(), mapView.drawY[i].toFloat(),
                    track.points[subPi],
                    lastOf(i > selected)
                )
                current = fresh
            }
            i++
        }

        // The trailing segment always goes to the primary list.
        addTo(current, true)
    }

    private fun buildSloped(menu: TrackPathPainter, mode: LineStyle.Coloring, breaks: IntArray) {
        val n = mapView.drawX.size
        val tracks = track.points

        // Starts as an empty range. It is filled from the slopes' declared range, or from the
        // style overrides below.
        val range = doubleArrayOf(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY)
        val stats = DoubleArray(n - 1)

        val slopes = mapView.slopes()
        val declared = slopes.range(mode)
        if (declared != null) {
            range[0] = declared.min()
            range[1] = declared.max()
        }

        // stats[e] is the slope over the edge between draw points e and e+1, looked up by source
        // indices, which gives n - 1 values.
        for (j in 1 until n) {
            val edge = j - 1
            val sample = slopes.slope(mode, mapView.toSourceIndex(edge), mapView.toSourceIndex(j))
            stats[edge] = if (sample != 0.0) sample else sample
        }

        val style = menu.drawStyle()
        val fields = menu.labels()

        // Overrides apply only when the first label's style value is a valid number. Labels 1 and
        // 2 then give the minimum and maximum, and BY_SLOPE divides them by 100, so 15 becomes
        // 0.15.
        if (fields[0] != null && StringUtils.hasText(fields[0].toString())) {
            if (IntParser.isValid(style.getValue(fields[0].toString()))) {
                val min = style.getValue(fields[1].toString())
                if (StringUtils.hasText(min)) {
                    range[0] = IntParser.parseDouble(min)
                }
                val max = style.getValue(fields[2].toString())
                if (StringUtils.hasText(max)) {
                    range[1] = IntParser.parseDouble(max)
                }
                if (mode == LineStyle.Coloring.BY_SLOPE) {
                    range[0] /= 100.0
                    range[1] /= 100.0
                }
            }
        }

        // For example, a range of [-0.2, 0.4] gives half 0.3, mid 0.1, and both squares 0.09.
        val halfSpread = (range[1] - range[0]) / 2.0
        var mid = range[0] + halfSpread
        var squareDown = halfSpread.pow(2.0)
        var squareUp = squareDown
        // Without a slopeTitle value, BY_SLOPE centres on zero and scales each side separately.
        // For example, [-0.2, 0.4] becomes -0.18 and 0.36, with squareDown 0.0324 and squareUp
        // 0.1296.
        if (mode == LineStyle.Coloring.BY_SLOPE && !IntParser.isValid(style.getValue(LineStyle.slopeTitle))) {
            range[0] *= 0.9
            val downMag = 0.0 - range[0]
            range[1] *= 0.9
            val upMag = 0.0 - range[1]
            squareDown = downMag.pow(2.0)
            squareUp = upMag.pow(2.0)
            mid = 0.0
        }

        var current: TrackPath? = TrackPath(true)
        current!!.moveTo(mapView.drawX[0].toFloat(), mapView.drawY[0].toFloat(), tracks[0], null)

        val palette = paletteFor(mode)
        var last = -1

        var i = 1
        while (i < n) {
            val edge = i - 1
            val slice = stats[edge]
            val pi = mapView.toSourceIndex(i)
            // The squared distance from mid maps to 0.5 plus or minus half its ratio. For example,
            // mid 0.1, squareUp 0.09 and slice 0.25 give 0.0225 / 0.09 = 0.25 and a palette value
            // of 0.625. A slope of exactly zero takes tint 0.
            val tint = if (slice != 0.0) {
                val delta = slice - mid
                val magnitude = delta * delta
                val normalized = if (slice < mid) magnitude / squareDown else magnitude / squareUp
                if (delta >= 0.0) {
                    paletteIndex(palette, normalized / 2.0 + 0.5, false)
                } else {
                    paletteIndex(palette, 0.5 - normalized / 2.0, false)
                }
            } else {
                0
            }

            // When the color changes, the current segment is closed with the previous tint. The
            // next segment starts at point edge, so the two segments join.
            if (last != -1 && tint != last) {
                closeSegment(current, last)
                val next = TrackPath(true)
                next.moveTo(
                    mapView.drawX[edge].toFloat(), mapView.drawY[edge].toFloat(),
                    tracks[edge],
                    current
                )
                current = next
            }
            current!!.lineTo(mapView.drawX[i].toFloat(), mapView.drawY[i].toFloat(), tracks[i])

            last = tint
            // At a break, the segment closes. It ends everything when fewer than two points
            // remain, otherwise it restarts at the following point, and the edge across the break
            // is never drawn.
            if (ArrayUtils3.containsInt(breaks, pi)) {
                closeSegment(current, last)
                if (i >= n - 2) {
                    current = null
                    break
                }
                i += 1
                val split = TrackPath(true)
                split.moveTo(
                    mapView.drawX[i].toFloat(), mapView.drawY[i].toFloat(),
                    tracks[i],
                    current
                )
                current = split
            }
            i++
        }

        // The last tint is used. When n is 1, this is still -1.
        closeSegment(current, last)
    }

    private fun addTo(item: TrackPath?, primary: Boolean) {
        if (item == null) return
        if (primary) primarySegments.add(item) else secondarySegments.add(item)
    }

    /**
     * Returns null when the chosen list is empty.
     */
    private fun lastOf(primary: Boolean): TrackPath? =
        if (primary) primarySegments.lastOrNull() else secondarySegments.lastOrNull()

    /**
     * A null item is ignored, which lets loops that ended on a break call this without checking.
     */
    private fun closeSegment(item: TrackPath?, colorIndex: Int) {
        if (item == null) return
        item.setColor(colorIndex)
        finishedSegments.add(item)
    }

    private fun paletteIndex(palette: LinePalette, value: Double, extended: Boolean): Int {
        // Unless extended is set, values are clamped to 0..1. Both callers in this class pass
        // false.
        val clamped = if (extended) value else value.coerceIn(0.0, 1.0)
        return palette.pick(clamped)
    }

    companion object {
        private var cachedPalette: LinePalette? = null

        private fun paletteFor(mode: LineStyle.Coloring): LinePalette {
            if (cachedPalette == null) {
                // The palette is parsed on first use and then kept in the companion for every
                // later build.
                cachedPalette = LinePalette.parse("assets://various/coloring_lines.cpt|0.0|1.0")
            }
            return cachedPalette!!
        }
    }
}
