package o
import app.Logger4

/**
 * Utility segment builder class.
 *
 * Given a [Track], split it into [Segment]s.
 */
class TrackSegmenter(
    /** Splitting mode */
    private val mode: SplitMode,

    /** Threshold used to split segments, a distance in [SplitMode.DISTANCE] mode or a time in [SplitMode.TIME] mode. */
    private val threshold: Double
) {
    /**
     * The splitting mode, either [DISTANCE] or [TIME].
     * */
    enum class SplitMode {
        DISTANCE, TIME
    }

    /** List of all track segments. */
    private var segments = arrayListOf<Segment>()

    /**
     * If set, stop adding points once the track is split into [maxSegments] segments.
     */
    var maxSegments = Int.MIN_VALUE

    /** If set, finished segments are not streamed to the [TrackSink]. */
    var closed = false

    /** Segment of the resulting track. */
    class Segment(
        val startDistance: Double,
        val startTime: Long,
        first: TrackPoint) {
        // break indices and all points
        val breaks = arrayListOf<Int>()
        val points = arrayListOf(first)
        /**
         * Set by publish; reading it before the segment is published throws.
         */
        lateinit var trackSnapshot : Snapshot
        lateinit var linkSnapshot : Snapshot

        var distance = startDistance
        var time = startTime

        var isFastest = false
        var isSlowest = false
        var isShort = false

        val travelled : Double
            get() = distance - startDistance

        val elapsed : Long
            get() = time - startTime

        /**
         * Distance per second, since time is in milliseconds: 500 over 100000 gives 5.0. Zero
         * elapsed time yields Infinity or NaN.
         */
        fun speed() : Double {
            return travelled / (elapsed / 1000.0)
        }
        /**
         * A break records the index of the last point before the gap and adds no distance or time;
         * the point after the gap is still stored.
         */
        fun append(dist:Double, time:Long, point: TrackPoint, isBreak:Boolean) {
            if (isBreak && points.size > 0) {
                breaks.add(points.size - 1)
            } else {
                this.distance += dist
                this.time += time
            }
            points += point
        }

        /**
         * Clears all flags and returns this, so markExtremes can reset and read a segment in one
         * expression.
         */
        fun makeShort() : Segment {
            isFastest = false
            isSlowest = false
            isShort = false
            return this
        }

        fun buildLayer(selected: Boolean) : RdrScene.Layer {
            val t = Track()
            t.points = points
            val s = PolylineStyle()
            // Selection wins, then fastest, slowest, short, and finally the default color.
            val color = when {
                selected -> ColorSet.selected
                isFastest -> ColorSet.fastest
                isSlowest -> ColorSet.slowest
                isShort -> ColorSet.shortSegment
                else -> ColorSet.defaultSegment
            }
            s.setLine(ColorPalette.instance.colorFor(color, 200), 6.0f)
            t.style = s
            val inner = StyleFactory.instance.innerStyle(0.5f)
            val outer = StyleFactory.instance.outerStyle(0.5f)
            val layer = RdrScene.Layer(t, inner, outer)
            layer.setSelectable(false)
            return layer
        }

        fun publish(segmentedTrack: TrackSegmenter, index: Int, streaming: Boolean) {
            val t = Track()
            t.index = index
            t.breaks.addAll(breaks)
            if (streaming) {
                t.points.addAll(points)
                TrackSink.instance.send(t)
            } else {
                TrackRequest(t){ r -> for (p in points) r.add(p) }
            }
            trackSnapshot = t.snapshot()
            // copy link snapshot
            linkSnapshot = Snapshot()
            // Every earlier segment was published before a later one was created, so its
            // linkSnapshot is set. This segment's track snapshot is copied in last.
            segmentedTrack.segments.findLast { it != this }?.let {
                linkSnapshot.copyFrom(it.linkSnapshot)
            }
            linkSnapshot.copyFrom(trackSnapshot)
        }
    }

    fun copySegments() : List<Segment> {
        return ArrayList(segments)
    }

    /**
     * Get the last track segment, or null if no segment exists.
     */
    val lastSegment : Segment?
        get() = if (segments.size > 0) {
            segments[segments.size - 1]
        } else {
            null
        }

    fun addTrack(track: Track) {
        // initialize parameters
        segments = arrayListOf()
        // Tracks below 100 in distance or 1000 in duration are rejected, leaving no segments.
        when(mode) {
            SplitMode.DISTANCE -> {
                if (track.snapshot().distance < 100f) {
                    val error = Exception()
                    val context = LogCategory.default
                    // The level check skips building the message when warnings are not logged.
                    if (context.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(
                            error,
                            LogFormatter.format(context, null),
                            "setTrack($track), invalid track, too short"
                        )
                    }
                    return
                }
            }
            SplitMode.TIME -> {
                if (track.snapshot().duration < 1000L) {
                    val context = LogCategory.default
                    if (context.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(
                            null,
                            LogFormatter.format(context, null),
                            "setTrack($track), invalid track, without valid times"
                        )
                    }
                    return
                }
            }
        }
        val points = track.points
        val breaks = track.breaks
        val index = track.index
        val size = points.size
        var limitReached = false
        for (i in 0 until size) {
            // Index i - 1 in breaks means point i follows a gap, matching what append records.
            // Stops at the first invalid point or at maxSegments.
            if (!addPoint(points[i], index, i -1 in breaks)) {
                limitReached = GeoMath.isValid(points[i])
                break
            }
        }
        // addPoint never publishes the open segment, so it is published here unless the segment
        // limit ended the loop; null when no point was valid.
        if (!limitReached) lastSegment?.publish(this, index, !closed)
        // mark extremes
        markExtremes()
    }

    /**
     * Adds a point to this track.
     */
    fun addPoint(point: TrackPoint, trackIndex: Int, isBreak: Boolean) : Boolean {
        if (!GeoMath.isValid(point)) {
            val context = LogCategory.default
            if (context.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(context, null),
                    "addLocation($point, $trackIndex, $isBreak), invalid location"
                )
            }
            return false
        }

        // determine last point
        if (segments.size == 0) {
            // The first valid point opens a segment at zero distance and time.
            val s = Segment(0.0,0, point)
            segments += s
            return true
        }
        var last = lastSegment!!

        // @formatter:off
        // get all track point parameters
        var prev = last.points[last.points.size - 1]
        var newDistance = GeoMath.distance(prev, point)
        var newTime = point.time - prev.time
        // check break cases
        if (isBreak) {
            // Zero the step so the gap adds neither distance nor time.
            newTime = 0
            newDistance = 0.0
        }

        // One step may cross the threshold several times; each pass splits off a segment and
        // shrinks the rest of the step by 1 - fraction. The loop only ends with a positive
        // threshold.
        while (true) {
            val fraction = fractionUntilThreshold(last, newDistance, newTime)
            if (fraction <= 0.0) {
                // we can just append this point to our track
                last.append(newDistance, newTime, point, isBreak)
                break
            } else {
                // we have to create a new segment. Interpolate the missing trackpoint:
                val inserted = LocationInterpolator.instance.interpolate(prev, point, fraction)
                // Example in DISTANCE mode: threshold 1000, travelled 900, step 250 gives fraction
                // 0.4. So 100 closes this segment and 150 carries into the next. Time is truncated
                // to whole units.
                last.append(newDistance * fraction, (newTime * fraction).toLong(), inserted, false)
                last.publish(this, trackIndex, !closed)
                // Segment counts are never negative, so the default Int.MIN_VALUE never stops the
                // split.
                if (segments.size == maxSegments) {
                    return false
                }
                newDistance *= 1.0 - fraction
                newTime = (newTime * (1.0 - fraction)).toLong()
                prev = inserted
                last = Segment(
                    startDistance =  last.distance,
                    startTime = last.time,
                    first= inserted
                )
                segments += last
            }
        }
        // @formatter:on
        return true
    }

    /**
     * Get the fraction of the step at which an interpolated point needs to be added, or -1 if none is needed.
     */
    private fun fractionUntilThreshold(segment: Segment, distanceDelta:Double, timeDelta:Long) : Double {
        val value = when (mode) {
            SplitMode.DISTANCE -> {
                // The result lies in (0, 1] when the step reaches the threshold; 1 puts the split
                // on the point itself.
                if (segment.travelled + distanceDelta >= threshold)
                    (threshold - segment.travelled) / distanceDelta else -1.0
            }
            SplitMode.TIME -> {
                if (segment.elapsed + timeDelta >= threshold)
                    (threshold - segment.elapsed) / timeDelta else -1.0
            }
        }
        return value
    }

    /**
     * Returns true if the segment is longer than a fifth of the threshold.
     */
    private fun isLongEnough(segment: Segment) : Boolean {
        val value = when(mode) {
            // With threshold 1000, a segment needs more than 200 to count.
            SplitMode.DISTANCE -> segment.travelled > threshold * 0.2
            SplitMode.TIME -> segment.elapsed > threshold * 0.2
        }
        return value
    }

    /**
     * Mark the extreme segments.
     */
    private fun markExtremes() {
        // A single segment gets no flags. Short segments take no part in the comparison, and ties
        // keep the earlier segment.
        if (segments.size > 1) {
            var slow = segments[0].makeShort()
            var fast = segments[0]
            for (i in 0 until segments.size) {
                val s = segments[i].makeShort()
                s.isShort = !isLongEnough(s)
                if (!s.isShort) {
                    if (s.speed() > fast.speed()) {
                        fast = s
                    }
                    if (s.speed() < slow.speed()) {
                        slow = s
                    }
                }
            }
            fast.isFastest = true
            slow.isSlowest = true
        }
    }
}
