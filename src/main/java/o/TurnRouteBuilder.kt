package o

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.sin
import app.Logger4 as ScanLog
import o.RouteMerger as TrackMerger
import o.RoutePointFilter as PointFilter

/**
 * Provides generation of given list of turns into full route that includes
 * all needed computing.
 * @property track original track that contains list of turns
 * @constructor
 * Creates an instance.
 * @param track original track (with turns) that should be parsed
 * @param level level of detail that should be used while parsing
 */
class TurnRouteBuilder(private var track: Track2, level: Level) {

    /**
     * Indicates level of detail that should be used for route generation.
     */
    enum class Level {

        /**
         * Has no settings of its own: init uses the HIGH step and window for it.
         */
        NONE,

        /**
         * Loosely generated - faster to generate, less detailed.
         */
        LOW,

        /**
         * Balanced level of detail.
         */
        MEDIUM,

        /**
         * Highly detailed level.
         */
        HIGH
    }

    /**
     * Helper variable indicating if all points have time set. Time generator
     * will be skipped in such situation.
     */
    private var allTimed = false

    /**
     * Number of reduced points between each end and the middle of the angle window: LOW 180/30 =
     * 6, MEDIUM 90/15 = 6, HIGH and NONE 20/5 = 4.
     */
    private val windowSize: Int
    private val distanceStep: Double

    init {

        var distanceStep = 0.0f
        var windowDistance = 0.0f
        when (level) {

            Level.LOW -> {
                distanceStep = 30f
                windowDistance = 180f
            }

            Level.MEDIUM -> {
                distanceStep = 15f
                windowDistance = 90f
            }

            // in all other cases, fall back to HIGH settings
            else -> {
                distanceStep = 5f
                windowDistance = 20f
            }
        }

        // remember last used level
        saveLevel(level)

        // calculate window size
        windowSize = (windowDistance / distanceStep).toInt()
        this.distanceStep = distanceStep.toDouble()
    }

    private fun saveLevel(level: Level) {
        // Stores the ordinal, so reordering the Level entries changes what a stored value maps to.
        AppSettings.prefs.setValue("KEY_I_NAV_LAST_NUM_OF_ORDERS2", level.ordinal)
    }

    /**
     * Main method for generating route. It's synchronous.
     * @param startTime start time of original track, created turns by given route will timestamp by this time.
     * @return will return generated route as [Track2]
     */
    fun build(startTime: Long): Track2 {
        // Reset on each build; loadArrays clears it as soon as one reduced point has no time.
        allTimed = true

        // make copy of original track
        track = TrackStorage.copyTrack(track, true)

        // create full record that we can fill with waypoints
        val rTrack = TrackStorage.copyTrack(track, false)
        rTrack.setStartTime(startTime)
        rTrack.setCreated(System.currentTimeMillis())
        rTrack.setRecording(false)
        rTrack.setLength(TrackStats.computeLength(track))
        val batch = TrackBatch(rTrack)

        // do base preparation for calculating
        TrackUtils.prepare(rTrack, false)

        // prepare helper variables
        var track2Process: Track
        val tracks = ArrayList<Track>()
        val points = ArrayList<TrackPoint>()
        val rTrackSize = track.segmentCount()
        var lastPointIndex = rTrackSize - 1
        var lastTrackIndex = 0
        val originalTracks = track.tracks.size
        for (i in 0 until originalTracks) {

            // get current track
            track2Process = track.tracks[i]
            val trkIndex = IconNames.indexOf(track2Process)

            // A marked track at or after the previous split closes a segment. Both ends of a range
            // are inclusive, so the split point belongs to both neighbouring segments.
            if (TrackChecks.isMarked(track2Process) && trkIndex >= lastTrackIndex) {

                prepareSegment(lastTrackIndex, trkIndex, points, tracks)
                lastTrackIndex = trkIndex

                // add also track to list, as it is marked point
                tracks.add(TrackCopier.copy(track2Process))

                // also update max point index
                lastPointIndex = track.segmentCount() - 1
            } else {
                // add other tracks, unless they may be ignored
                if (!TrackChecks.isIgnorable(track2Process, true)) {
                    tracks.add(TrackCopier.copy(track2Process))
                }
            }
        }

        // set all possible points
        prepareSegment(lastTrackIndex, lastPointIndex, points, tracks)

        // set anchors to track points
        assignAnchors(tracks)

        // merge all data together
        TrackMerger.merge(rTrack, tracks, points, null)

        // make sure that all track-points have at least some time
        if (!allTimed) {
            // Needed because once allTimed is cleared, points from later ranges and turns are
            // created without a time.
            PointFilter.fillMissingTimes(rTrack)
        }

        // mark calculation as finished
        batch.finish()

        // commit result
        TrackStorage.commit(rTrack)

        // just return rTrack
        return rTrack
    }

    /**
     * Prepare segment and fill given lists.
     * @param startIndex start track index
     * @param endIndex end track index
     * @param points output points
     * @param tracks output tracks
     */
    private fun prepareSegment(startIndex: Int, endIndex: Int, points: MutableList<TrackPoint>, tracks: MutableList<Track>) {

        val range = PointRange(startIndex, endIndex)
        // A range of zero or one point has no geometry to evaluate and adds nothing.
        if (range.inputPoints.size <= 1) {
            return
        }

        // generate tracks and points
        range.process()

        // add tracks to output
        tracks.addAll(range.outputTracks)

        // add points to output
        points.addAll(range.outputPoints)
    }

    /**
     * Set anchors for all given tracks.
     * @param tracks input tracks
     */
    private fun assignAnchors(tracks: List<Track>) {

        // just process all tracks
        for (i in tracks.indices) {

            // get current track
            val track = tracks[i]
            val tp = TrackUtils.findPointIndex(this.track, track.startIndex, 0)
            // Anchors are set only for tracks whose start resolves to a point of the copied source
            // track and that carry a turn type.
            if (tp >= 0 && IconNames.turnType(track) != TurnType.UNDEFINED) {
                // instead of using index of track, which is related to new track, use index from
                // origin track, because new track is not ready yet
                track.setAnchor(this.track.pointAt(tp))
            }
        }
    }

    /**
     * Class that holds inner data needed for preparation of points into track.
     * @param firstIndex first index of points
     * @param lastIndex last index of points
     */
    private inner class PointRange(firstIndex: Int, lastIndex: Int) {

        var lons = DoubleArray(0)
        var lats = DoubleArray(0)
        var times = DoubleArray(0)

        /** Loaded input points. */
        val inputPoints = ArrayList<TrackPoint>()

        /** Generated output points. */
        val outputPoints = ArrayList<TrackPoint>()

        /** Generated output tracks (turns). */
        val outputTracks = ArrayList<Track>()

        init {
            // make copy of input points
            var i = firstIndex
            // Inclusive range: firstIndex 3 and lastIndex 7 copy five points.
            while (i <= lastIndex) {
                inputPoints.add(TrackPoint(track.points[i]))
                i++
            }
        }

        fun process() {
            loadArrays()
            generatePoints()
        }

        private fun loadArrays() {
            // reduce input points
            val resPoints = PointFilter.reduce(inputPoints, distanceStep, windowSize)
            lons = DoubleArray(resPoints.size)
            lats = DoubleArray(resPoints.size)
            times = DoubleArray(resPoints.size)
            resPoints.withIndex().forEach { (idx, tp) ->
                lons[idx] = tp.lon
                lats[idx] = tp.lat
                times[idx] = tp.time
                if (!tp.hasTime()) {
                    // One untimed point disables timestamps for the rest of the build, including
                    // outputs of later ranges.
                    allTimed = false
                }
            }
        }

        private fun generatePoints() {

            // prepare initial points and skip loading if not needed
            var i: Int
            var windowStart: Int
            // Each window reads windowStart, windowStart + windowSize and windowStart + 2 * windowSize. With 20
            // points and windowSize 4 the loop runs windowStart 0..11, and its last read is index 19.
            val tl = lons.size - (windowSize shl 1)
            var midLat: Double
            var midLon: Double
            var endLat: Double
            var endLon: Double
            var d1: Double
            var d2: Double
            var d3: Double
            var time: Double
            var lastTurnAngle = 0.0
            var lastRawAngle = 0.0
            var lon: Double
            var lat: Double
            var currentAngle = 0.0
            var startLineAction = false
            var matchedRules = -1
            var lastStraightPointCount = 0
            windowStart = 0
            while (windowStart < tl) {

                // load points of current window
                lon = lons[windowStart]
                lat = lats[windowStart]
                midLon = lons[windowStart + windowSize]
                midLat = lats[windowStart + windowSize]
                endLon = lons[(windowSize shl 1) + windowStart]
                endLat = lats[(windowSize shl 1) + windowStart]
                d1 = Geodesy.distance(lon, lat, midLon, midLat)
                d2 = Geodesy.distance(midLon, midLat, endLon, endLat)
                d3 = Geodesy.distance(lon, lat, endLon, endLat)
                // Law of cosines gives the cosine of the angle at the middle point. On a straight
                // line d3 = d1 + d2, so the value is -1 and acos gives PI.
                val angle = (d1 * d1 + d2 * d2 - d3 * d3) / (2 * d1 * d2)
                // Values near -1 are treated as straight (PI) and near +1 as a full reversal (0),
                // including rounding just outside the acos domain.
                val td = if (angle < -0.99999) PI else if (angle > 0.99999) 0.0 else acos(angle)
                val prevAngle = currentAngle
                // A negative cross product (clockwise in the lon/lat plane) keeps the angle
                // positive, which addTurnIfAny reports as a right turn.
                val rawAngle = if (isCrossNegative(lon, lat, midLon, midLat, endLon, endLat)) td else -td
                // Maps the interior angle to a signed value: straight (PI) gives ±1, a right angle
                // about ±0.707, a full reversal 0.
                currentAngle = sin(rawAngle / 2)
                var addTurn = false
                // The turn position and time come from the point just before the window middle.
                i = windowStart + windowSize - 1
                lon = lons[i]
                lat = lats[i]
                time = times[i]
                // Same sign and closer to zero means the bend is getting sharper. Once this stops,
                // the turn is reported with prevAngle.
                if (isTurningMore(currentAngle, prevAngle)) {
                    // we have turn, remember first turning point
                    startLineAction = true
                } else if (startLineAction) {

                    // we are on the end of turn
                    startLineAction = false

                    // detect angle change
                    var cont = true
                    // matchedRules starts at -1, so the first turn always passes. Later, a turn
                    // within windowSize points of the previous one is dropped if it bends the same
                    // way by a similar amount.
                    if (i - matchedRules < windowSize) {
                        // ignore parts inside one angle
                        cont = !isSmallTurnChange(rawAngle, lastTurnAngle)
                    }

                    // add turn if it's necessary
                    if (cont && addTurnIfAny(lon, lat, time, prevAngle)) {
                        addTurn = true
                        // Stores the raw angle of the previous window, the one that matches
                        // prevAngle used for the reported turn.
                        lastTurnAngle = lastRawAngle
                        matchedRules = i
                    }
                }

                // check that we process all points
                if (abs(prevAngle) > 0.995) {
                    // we are almost straight
                    if (lastStraightPointCount >= 20 || addTurn) {
                        lastStraightPointCount = 0
                    } else {
                        lastStraightPointCount++
                        windowStart++
                        lastRawAngle = rawAngle
                        continue
                    }
                }

                // we are good to add new point
                val tp = TrackPoint(lats[windowStart + windowSize], lons[windowStart + windowSize])
                if (allTimed) {
                    tp.setTime(times[windowStart + windowSize])
                }
                outputPoints.add(tp)
                lastStraightPointCount = 0
                windowStart++
                lastRawAngle = rawAngle
            }

            // make sure also last point is added
            val tp = TrackPoint(lats[lats.size - 1], lons[lons.size - 1])
            if (allTimed) {
                tp.setTime(times[times.size - 1])
            }
            outputPoints.add(tp)
            ScanLog.log(" generate finished, " +
                    "generated: ${lons.size}, skipped: ${lons.size - outputPoints.size}, " +
                    "total points: ${outputPoints.size}, old points: ${inputPoints.size}")
        }

        /**
         * Check turn difference.
         * @param current current turn value
         * @param last last turn value
         * @return `true` if change is only marginal
         */
        private fun isSmallTurnChange(current: Double, last: Double): Boolean {
            // True only for the same direction with less than 30 degrees between the raw angles; a
            // sign change always counts as a real change.
            return (current < 0 && last < 0 || current > 0 && last > 0) && abs(current - last) < PI / 6
        }

        private fun addTurnIfAny(tpLon: Double, tpLat: Double, time: Double, currentAngle: Double): Boolean {

            val turnCr: TurnType
            when {
                // Thresholds apply to sin(angle / 2). Above 0.981 the interior angle exceeds about
                // 158 degrees and no turn is made; 0.195 corresponds to about 22.5 degrees.
                abs(currentAngle) > 0.981    -> turnCr = TurnType.CONTINUE_STRAIGHT
                abs(currentAngle) > 0.831    -> turnCr = if (currentAngle > 0) TurnType.RIGHT_SLIGHT else TurnType.LEFT_SLIGHT
                abs(currentAngle) > 0.555    -> turnCr = if (currentAngle > 0) TurnType.RIGHT else TurnType.LEFT
                abs(currentAngle) > 0.195    -> turnCr = if (currentAngle > 0) TurnType.RIGHT_SHARP else TurnType.LEFT_SHARP
                // Values at or below 0.195 are U-turns; exactly 0 counts as left.
                currentAngle > 0  -> turnCr = TurnType.U_TURN_RIGHT
                else                         -> turnCr = TurnType.U_TURN_LEFT
            }

            // if we have some proper turn, add turn
            if (turnCr != TurnType.CONTINUE_STRAIGHT) {
                addTurn(tpLon, tpLat, time, turnCr)
                return true
            }
            return false
        }

        private fun addTurn(tpLon: Double, tpLat: Double, time: Double, turn: TurnType) {

            // prepare track that will contains turn
            val turnTrack = Track()
            IconNames.setTurnType(turnTrack, turn)

            // add single track point
            val tp = TrackPoint(tpLat, tpLon)
            if (allTimed) {
                tp.setTime(time)
            }
            TrackCopier.append(turnTrack, tp, false, false)

            // add turn track to list
            outputTracks.add(turnTrack)
        }

        // compare if second point is better to first
        private fun isTurningMore(second: Double, first: Double): Boolean {
            // Returns false on a sign change or zero, so passing through straight never continues
            // a turn.
            return if (second < 0 && first < 0) {
                second > first
            } else if (second > 0 && first > 0) {
                second < first
            } else {
                false
            }
        }

        /**
         * Works on raw degrees without projection; only the sign is used.
         */
        private fun isCrossNegative(p1x: Double, p1y: Double, p2x: Double, p2y: Double, p3x: Double, p3y: Double): Boolean {
            // (p2x−p1x)×(p3y−p1y) − (p3x−p1x)×(p2y−p1y)
            return (p2x - p1x) * (p3y - p1y) - (p3x - p1x) * (p2y - p1y) < 0
        }
    }
}
