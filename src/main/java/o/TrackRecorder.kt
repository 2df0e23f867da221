/*
 * Records a track's points, segments and waypoints and keeps its running summary current as points
 * arrive. Points reach addPoint directly, through addLocation (which honours a pause), through
 * addRecord, or replayed by refreshStats. Each accepted point adds distance and time against the
 * previous point, updates speed, altitude, sensor and curve figures in track.summary(), and is
 * then appended to track.points. lastAltitude and distanceSinceLast are a smoothing state shared
 * by addPoint and smooth. They book climb and descent only once the altitude moves past a
 * threshold, and a split index in the track restarts that state.
 */
package o

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import app.Logger4

class TrackRecorder @JvmOverloads constructor(val track: TrackRecord, initializer: ((TrackRecorder) -> Unit)? = null) {
   /**
    * Float.MAX_VALUE means no reference altitude yet; smooth books nothing until addPoint sets one
    * from a point that has altitude.
    */
   private var lastAltitude = Float.MAX_VALUE
   /**
    * Distance covered since lastAltitude was set; it is cleared together with it.
    */
   private var distanceSinceLast = 0F

   init { initializer?.invoke(this) }

   fun refreshStats() {
      if (track.isReadOnly) {
         val logger = LogCategory.default
         if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "refreshStats($track), track in readOnly mode. Refresh not possible")
         }
      } else {
         // Walks a copy, because the addPoint calls below append to track.points while the loop
         // runs.
         ArrayList(track.points).let { points ->
            prepareForRefresh(track, true)
            // Drops the smoothing reference so the replay does not measure against an altitude
            // left from before it.
            resetAltitude()
            for (i in 0..points.lastIndex)
               addPoint(points[i])
         }
      }
   }

   @JvmOverloads
   fun addRecord(record: ProfileRecord, attachPoint: Boolean, skipEnd: Boolean = false) {
      setupRecord(record)
      // If the record's last point is accepted, marker 100 stores its index, which is size - 1
      // after the append: with 5 points before, the marker is "5". Otherwise flag 100 is set
      // unless skipEnd.
      if (
         attachPoint &&
         addPoint(record.lastPoint)
      )
         record.setMarker(100, (track.points.size - 1).toString())
      else if (false == skipEnd) record.setFlag(100)
   }

   private fun setupRecord(record: ProfileRecord): Unit {
      CoursePointUtils.applyFlag(record as RecordBase, 52.toByte())
      record.setTrack(track)
      // A negative duration is handed to PointTimeFixer before the record joins track.segments.
      if (record.getDuration() < 0L) PointTimeFixer.fix(record)
      track.segments.add(record)
   }

   fun setRecords(records: List<ProfileRecord>) {
      track.segments.clear()
      // An empty list leaves the segments cleared and returns without calling TrackWriter.save.
      if (records.isEmpty()) return
      records.forEach(::setupRecord)
      TrackWriter.save(track)
   }

   @JvmOverloads
   fun addPoint(point: Location2, forced: Boolean = false): Boolean {
      if (false == PointUtils.isValid(point)) {
         val logger = LogCategory.default
         if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "addPoint($point), attempt to add invalid point, invalid coordinates")
         }
         return false
      }

      val size = track.points.size
      val summary = track.summary()
      // The point's own reported speed, not the speed derived below; it drives both the rejection
      // and maxSpeed.
      val velocity = point.speed
      // reject points with an implausible speed
      if (velocity > 500F) {
         val logger = LogCategory.default
         if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "addPoint($point), corrupted point compare to mPrevInvalidPoint, speed: $velocity")
         }
         return false
      }

      val splitIndices = track.splitIndices
      val lastIndex = (size - 1)
      // If the previous point ends a split, the new point starts a fresh piece: no deltas against
      // the previous point and a fresh altitude reference.
      val isSplitIndex = splitIndices.contains(lastIndex)

      if (isSplitIndex) resetAltitude()
      if (lastAltitude == Float.MAX_VALUE && point.hasAltitude) setLastAltitude(point.altitude.toFloat())
      var prevPoint: Location2? = null
      var diffTime: Long = 0
      // MAX_VALUE marks an unknown altitude difference, which the curve step checks for.
      var diffAltitude: Float = Float.MAX_VALUE
      var diffDist = 0F
      var speed = 0F
      var isMoving = false

      if (size > 0 && !isSplitIndex) {
         prevPoint = track.points[lastIndex]
         diffDist = PointUtils.distance(point, prevPoint).toFloat()
         diffAltitude =
            if (point.hasAltitude && prevPoint.hasAltitude) {
               (point.altitude - prevPoint.altitude).toFloat()
            } else {
               Float.MAX_VALUE
            }
         diffTime = point.timeMillis - prevPoint.timeMillis
         // Backwards time or a missing timestamp counts as zero time; a zero time on the previous
         // point is tolerated only when it is the very first point.
         if (diffTime < 0L || point.timeMillis == 0L || (prevPoint.timeMillis == 0L && size > 1)) diffTime = 0L
         // Same place with no time passed is a duplicate and is rejected.
         if (diffDist == 0F && diffTime == 0L) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
               Logger4.v(LogFormatter.format(logger, null), "addPoint($point, $forced), duplicate point, diffDist: $diffDist, diffTime: $diffTime, size: $size")
            }
            return false
         }
         // Rounds up to whole seconds: 1500 ms becomes 2 s, so 10 m gives 5 m/s, which is above
         // 0.25 and counts as moving.
         val diffTimeSeconds = ceil(diffTime / 1000.0).toFloat()
         speed = if (0F < diffTimeSeconds) diffDist / diffTimeSeconds else 0F
         // minimal speed for the segment to count as moving
         isMoving = (speed > 0.25F)
      }

      if (!isSplitIndex) {
         summary.addDistance(diffDist)
         summary.addTime(diffTime)
         smooth(point, diffDist)
         if (isMoving) {
            summary.addFastDistance(diffDist)
            summary.addFastTime(diffTime)
         }
      }
      if (velocity > summary.maxSpeed()) summary.setMaxSpeed(velocity)
      // Altitudes within 0.1 of zero are left out of the minimum and maximum.
      if (point.hasAltitude && abs(point.altitude) > 0.1) {
         summary.setMinAltitude(min(summary.minAltitude(), point.altitude.toFloat()))
         summary.setMaxAltitude(max(summary.maxAltitude(), point.altitude.toFloat()))
      }
      if (!isSplitIndex && prevPoint != null) {
         if (prevPoint.heartRate > 0 && point.heartRate > 0) {
            // Integer average: 120 and 125 give 122.
            val avgParam = ((prevPoint.heartRate + point.heartRate) / 2)
            summary.updateHeartRate(point.heartRate, avgParam, diffTime)
         }
         if (prevPoint.hasCadence && point.hasCadence) {
            val avgParam = ((prevPoint.cadence + point.cadence) / 2)
            summary.updateCadence(point.cadence, avgParam, diffTime)
         }
         if (prevPoint.hasTemperature && point.hasTemperature) {
            val avgParam = ((prevPoint.temperature + point.temperature) / 2F).toInt()
            summary.updateTemperature(point.temperature.toInt(), avgParam, diffTime)
         }
      } else {
         // At the first point or after a split, the values go in with no average and zero time.
         if (point.heartRate > 0) summary.updateHeartRate(point.heartRate, 0, 0L)
         if (point.hasCadence) summary.updateCadence(point.cadence, 0, 0L)
         if (point.hasTemperature) summary.updateTemperature(point.temperature.toInt(), 0, 0L)
      }
      if (point.hasPower) summary.setPower(point.power)
      if (point.hasExtra) summary.setExtra(point.extra)

      val curveProvider = CurveFactory.create(track.curveKind())
      if (!isSplitIndex && curveProvider.mode != 0) {
         val locationEditor = PrefsRegistry.settings.curveSetting().value()
         val curveValue: Double =
            when {
               // Without cadence, the grade is rise over run: 5 m over 100 m gives 0.05, which
               // goes with the derived speed into valueAt. With cadence, applyRate is used; with
               // neither cadence nor altitude difference, the value is 0.
               !point.hasCadence && diffAltitude != Float.MAX_VALUE -> {
                  val grade = if (diffDist > 0F) diffAltitude / diffDist else 0F
                  val rawValue = curveProvider.valueAt(speed, grade)
                  locationEditor.applyCurve(rawValue, diffTime)
               }
               !point.hasCadence -> 0.0
               else -> {
                  locationEditor.applyRate(point.cadence, diffTime)
               }
            }
         summary.setCurveValue(curveValue.toInt())
      }
      (track.points.add(point))
      // size was taken before the append, so the start time comes from the track's first point.
      if (size == 0) {
         summary.setStartTime(point.timeMillis)
      }
      summary.setLastTime(point.timeMillis)
      summary.setRecording(track.isRecording)
      return true
   }

   private fun resetAltitude() {
      lastAltitude = Float.MAX_VALUE
      distanceSinceLast = 0F
   }

   private fun setLastAltitude(altitude: Float) {
      lastAltitude = altitude
      distanceSinceLast = 0F
   }

   private fun smooth(point: Location2, distance: Float) {
      if (point.hasAltitude && lastAltitude != Float.MAX_VALUE) {
         distanceSinceLast += distance                                                                // Append distance since last altitude
         val diffAltitude = (point.altitude - lastAltitude)
         // Smaller changes keep adding distance. Once the change exceeds the threshold, all the
         // distance since the reference is booked at once, and this point becomes the new
         // reference.
         if (abs(diffAltitude) > altitudeThreshold(track)) {
            applyAltitudeChange(
               summary = track.summary(),
               distance = distanceSinceLast,
               altitude = diffAltitude.toFloat()
            )
            setLastAltitude(point.altitude.toFloat())
         }
      }
   }

   private fun applyAltitudeChange(
      summary: RideSummary,
      distance: Float,
      altitude: Float,
   ): Unit {
      // Example: 3 m over 100 m is 0.03, so 100 m of climb and 3 m of climb altitude. A zero
      // distance gives an infinite float gradient, which is sorted by its sign.
      val gradient = altitude / distance
      when {
         gradient > 0.02F -> summary.addClimb(distance)
         gradient < -0.02F -> summary.addDescentDistance(distance)
         else -> summary.addFlat(distance)
      }
      when {
         // This threshold is far smaller than the ±0.02 above: 1 m over 100 m books flat distance
         // but climb altitude.
         gradient > 0.0001F -> summary.addClimbAltitude(altitude)
         gradient < -0.0001F -> summary.addDescentAltitude(altitude)
         else -> summary.addFlatAltitude(altitude)
      }
   }

   fun reset() {
      track.resetTrack()
   }

   // start of the running pause, 0 while none runs
   private var pauseStart = 0L
   // time paused since the last point was added
   private var pausedTime = 0L

   /** The recording pauses: the time until the next point counts as paused ([getPausedTime]). */
   fun pause() {
      // A second pause keeps the first start time.
      if (pauseStart == 0L) pauseStart = System.currentTimeMillis()
   }

   /** Time (ms) paused since the last point was added through [addLocation]. */
   fun getPausedTime(): Long =
      pausedTime + if (pauseStart > 0L) System.currentTimeMillis() - pauseStart else 0L

   /**
    * Adds [point] ([addPoint]). While paused only a [forced] point is taken (the last location at
    * a pause or resume), and it ends the pause.
    */
   @JvmOverloads
   fun addLocation(point: Location2, forced: Boolean = false): Boolean {
      // While paused, only a forced point gets through.
      if (pauseStart > 0L && !forced) return false
      // A forced point ends the pause even when addPoint then rejects it.
      pauseStart = 0L
      pausedTime = 0L
      return addPoint(point, forced)
   }

   /** The track holds something to store: points or waypoints. */
   fun hasData(): Boolean = track.hasContent()

   /** Adds [waypoint] to the track's waypoints; `null` adds nothing. */
   fun addWaypoint(waypoint: ProfileRecord?) {
      if (waypoint != null) track.waypoints.add(waypoint)
   }

   fun markSegment(index: Int, flag: Boolean = false) {
      // Passes the index and flag on unchanged; the track decides what the flag means.
      track.setPointFlag(index, flag)
   }

   companion object
}
