/*
 * Edits and measures recorded tracks: it picks points at a fraction of a track's distance or time,
 * resamples, splits, merges, reverses, thins and cuts sub-tracks, and smooths speeds and
 * elevations. Index-based data follows the points. Breaks are segment indexes, and waypoints
 * (ProfileRecord) get their point index written into attribute 100, so split, merge and reverse
 * rewrite both whenever they move points. Points and waypoints go in through RouteCurveBuilder,
 * and finished tracks pass through ValidationHelper. mergeTracks wraps tracks as TrackSegment
 * entries for mergeSegments, which runs the SegmentDataMerger subclasses in prepare, restoreFrom,
 * finish order and then rechecks turns at later segments' start points using getSubTrack and
 * TurnGenerator.
 */
package o

import app.Logger4
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Holds no state besides the log tag, so every function works only on the tracks passed in or on
 * new ones it builds.
 */
object TrackOperations {

    /**
     * Asks the picker for the point at ratio times the total distance. For example, ratio 0.5 on a
     * track of 10000 m targets 5000 m.
     */
    fun pointAtDistance(track: TrackRecord?, ratio: Double): Location2? {
        if (!track.isUsable()) return null
        val picker = PointPicker(PointPicker.Metric.DISTANCE, track!!.stats.totalDistance * ratio)
        picker.init(1)
        for (i in 0 until track.pointCount) {
            // A break stored at i - 1 marks the segment ending at point i, and that flag travels
            // with point i. Feeding stops as soon as offer returns false.
            if (!picker.offer(track.points[i], 0, track.breaks.contains(i - 1))) break
        }
        // result() is asserted non-null. The first picked point is returned, or null when nothing
        // was picked.
        val points = picker.result()!!.points
        return points.firstOrNull()
    }

    /**
     * Same walk as pointAtDistance, but the target is ratio times the total duration, and the
     * guard is isValidTrack(true) instead of isUsable.
     */
    fun pointAtTime(track: TrackRecord?, ratio: Double): Location2? {
        if (!track.isValidTrack(true)) return null
        val picker = PointPicker(PointPicker.Metric.TIME, track!!.stats.totalDuration * ratio)
        picker.init(1)
        for (i in 0 until track.pointCount) {
            if (!picker.offer(track.points[i], 0, track.breaks.contains(i - 1))) break
        }
        val points = picker.result()!!.points
        return points.firstOrNull()
    }

    /**
     * Needs at least two points, because indexes 0, 1 and size - 2 are read unchecked. Output
     * points lie step metres apart along the polyline, preceded and followed by extraPoints points
     * extrapolated along the first and last segment.
     */
    fun resamplePoints(points: List<Location2>, step: Double, extraPoints: Int): List<Location2> {
        val result = ArrayList<Location2>()
        val lastPointIndex = points.size - 2

        // Build vectors for the ends
        var distance = GeoMath.distance(points[0], points[1])
        // Coordinate deltas per metre of GeoMath distance, so multiplying by k * step moves k
        // steps along the first segment's direction.
        val normalizedStartVectorLat = (points[1].latitude - points[0].latitude) / distance
        val normalizedStartVectorLon = (points[1].longitude - points[0].longitude) / distance
        val normalizedStartVectorEle = (points[1].elevation - points[0].elevation) / distance

        distance = GeoMath.distance(points[lastPointIndex], points[lastPointIndex + 1])
        val normalizedEndVectorLat = (points[lastPointIndex + 1].latitude - points[lastPointIndex].latitude) / distance
        val normalizedEndVectorLon = (points[lastPointIndex + 1].longitude - points[lastPointIndex].longitude) / distance
        val normalizedEndVectorEle = (points[lastPointIndex + 1].elevation - points[lastPointIndex].elevation) / distance

        // After a segment is consumed, this holds the metres from the last placed point to
        // previousPoint. While placing points, it holds the negated offset of the last placed
        // point into the current segment.
        var distanceToNext = 0.0
        var previousPoint: Location2? = null

        // With extraPoints 2 and four points, the index runs from -2 to 5. Indexes -2 and -1
        // extrapolate before the start, 0 to 3 walk the real points, and 4 and 5 extrapolate past
        // the end.
        for (point in -extraPoints until lastPointIndex + 2 + extraPoints) {
            if (point < 0) {
                // Add extra points before the start
                val newPoint = Location2()
                // point is negative here, so index -2 lands 2 * step metres before the first
                // point.
                newPoint.latitude = points[0].latitude + point * normalizedStartVectorLat * step
                newPoint.longitude = points[0].longitude + point * normalizedStartVectorLon * step
                newPoint.elevation = points[0].elevation + point * normalizedStartVectorEle * step
                result.add(newPoint)
            } else if (point == 0) {
                // Add the starting point
                previousPoint = points[0]
                result.add(Location2(previousPoint))
            } else if (point >= points.size) {
                // Add extra points after the end
                val newPoint = Location2()
                // For the first index past the end, point - lastPointIndex - 1 is 1, which gives
                // one step beyond the last point.
                newPoint.latitude = points[lastPointIndex + 1].latitude + (point - lastPointIndex - 1) * normalizedEndVectorLat * step
                newPoint.longitude = points[lastPointIndex + 1].longitude + (point - lastPointIndex - 1) * normalizedEndVectorLon * step
                newPoint.elevation = points[lastPointIndex + 1].elevation + (point - lastPointIndex - 1) * normalizedEndVectorEle * step
                result.add(newPoint)
            } else {
                val newPoint = points[point]

                distance = GeoMath.distance(previousPoint!!, newPoint)
                // Trace with step 10: a 25 m segment places points at 10 and 20 and leaves 5. A
                // following 30 m segment then places points at 5, 15 and 25 into it. A segment too
                // short to reach the next step keeps previousPoint unchanged, so the next distance
                // is measured straight from that earlier point.
                if (-distanceToNext < distance - step) {
                    while (-distanceToNext < distance - step) {
                        val nextDistance = -distanceToNext + step
                        val nextPoint = LocationInterpolator.interpolate(previousPoint, newPoint, nextDistance / distance)
                        result.add(nextPoint)
                        distanceToNext = -nextDistance
                    }
                    previousPoint = newPoint
                    distanceToNext += distance
                }

                // Keep the last point if the resampling did not end exactly on it
                if (point == lastPointIndex + 1 && distanceToNext > 0) {
                    result.add(Location2(newPoint))
                }
            }
        }

        return result
    }

    /**
     * Returns null when pointIndex is the first or last point or out of range, and also on any
     * exception, which is logged. The point at pointIndex ends the first half and starts the
     * second, so the range check leaves each half with at least two points.
     */
    fun splitTrack(track: TrackRecord, pointIndex: Int): List<TrackRecord>? {
        try {
            if (pointIndex <= 0 || pointIndex >= track.points.size - 1) return null

            val firstDataHolder = TrackRecord()
            val firstPointBuilder = RouteCurveBuilder(firstDataHolder)

            val secondDataHolder = TrackRecord()
            val secondPointBuilder = RouteCurveBuilder(secondDataHolder)

            // Handle breaks
            for (breakIndex in track.breaks) {
                // Breaks before the split keep their index. Later ones shift by pointIndex, so
                // with pointIndex 5 a break at 7 becomes 2 in the second half.
                if (breakIndex < pointIndex) {
                    firstDataHolder.markBreak(breakIndex, true)
                } else {
                    secondDataHolder.markBreak(breakIndex - pointIndex, true)
                }
            }

            // Handle profiles
            val profileCopyList = track.profiles.map { it.copyProfile() }
            for (i in 0 until track.points.size) {
                val point = track.points[i]
                if (i <= pointIndex) {
                    firstPointBuilder.addPoint(Location2(point), false)
                }
                if (i >= pointIndex) {
                    secondPointBuilder.addPoint(Location2(point), false)
                }
            }

            val firstHalfLine = firstDataHolder.points.toLineString()!!
            val secondHalfLine = secondDataHolder.points.toLineString()!!

            for (curProfile in profileCopyList) {
                val curProfileIndex = CoursePointUtils.pointIndex(curProfile)
                if (curProfileIndex >= 0) {
                    // A waypoint exactly on the split point stays with the first half. Later ones
                    // are re-indexed into the second half, so index 8 becomes 3 for pointIndex 5.
                    if (curProfileIndex <= pointIndex) {
                        firstPointBuilder.addProfile(curProfile, false, true)
                    } else {
                        curProfile.setAttribute(100, (curProfileIndex - pointIndex).toString())
                        secondPointBuilder.addProfile(curProfile, false, true)
                    }
                } else {
                    // Profiles without a point index go to the half that lies closer
                    val curProfilePoint = curProfile.point.toGeometryPoint()
                    val nearestOnFirst = JtsGeometryUtils.nearest(firstHalfLine, curProfilePoint)

                    val nearestDist = nearestOnFirst?.distanceTo(curProfilePoint.getCoordinate()) ?: Double.POSITIVE_INFINITY
                    val nearestOnSecond = JtsGeometryUtils.nearest(secondHalfLine, curProfilePoint)
                    val nearestDist2 = nearestOnSecond?.distanceTo(curProfilePoint.getCoordinate()) ?: Double.POSITIVE_INFINITY
                    // On equal distance, or when neither half yields a nearest point, the waypoint
                    // goes to the second half.
                    if (nearestDist < nearestDist2) {
                        firstPointBuilder.addProfile(curProfile, false, false)
                    } else {
                        secondPointBuilder.addProfile(curProfile, false, false)
                    }
                }
            }

            // When the track's start time lies within 1 s of the first half's last point time and
            // the halves end at different times, each half starts at its own last point time.
            // Otherwise both keep the original start time.
            val shift = abs(track.startTime - firstDataHolder.points.last().time) < TimeUnit.SECONDS.toMillis(1) &&
                firstDataHolder.points.last().time != secondDataHolder.points.last().time

            firstDataHolder.setName(track.name + "_01")
            CoursePointUtils.setRouteIds(firstDataHolder, CoursePointUtils.routeIds(track))
            firstDataHolder.setDescription(track.description)
            firstDataHolder.setStartTime(if (shift) firstDataHolder.points.last().time else track.startTime)

            secondDataHolder.setName(track.name + "_02")
            CoursePointUtils.setRouteIds(secondDataHolder, CoursePointUtils.routeIds(track))
            secondDataHolder.setDescription(track.description)
            secondDataHolder.setStartTime(if (shift) secondDataHolder.points.last().time else track.startTime)

            val categoryId = CoursePointUtils.categoryId(track)
            CoursePointUtils.setCategoryId(firstDataHolder, categoryId)
            CoursePointUtils.setCategoryId(secondDataHolder, categoryId)

            if (track.startStyle != null) {
                // Each half gets its own getCopy() result rather than sharing one style object.
                firstDataHolder.setStartStyle(track.startStyle!!.getCopy()!! as GeoDataStyle)
                secondDataHolder.setStartStyle(track.startStyle!!.getCopy()!! as GeoDataStyle)
            }
            if (track.endStyle != null) {
                firstDataHolder.setEndStyle(track.endStyle!!.getCopy()!! as GeoDataStyle)
                secondDataHolder.setEndStyle(track.endStyle!!.getCopy()!! as GeoDataStyle)
            }

            // Each half is cleaned and then marked smoothed.
            ValidationHelper.clean(firstDataHolder)
            firstDataHolder.markSmoothed()

            ValidationHelper.clean(secondDataHolder)
            secondDataHolder.markSmoothed()

            return listOf(firstDataHolder, secondDataHolder)
        } catch (e: Exception) {
            ERROR { "splitTrack($track, $pointIndex)" at e }
            return null
        }
    }

    /**
     * When markBreaks is set, every track after the first that has points gets a valid RoutePoint
     * marker built from its last point. The first track, and tracks with no points, get none. The
     * merge target is always a new track.
     */
    fun mergeTracks(tracks: List<TrackRecord>, smoothMerged: Boolean, markBreaks: Boolean): TrackRecord? {
        val tracksToMerge = ArrayList<TrackSegment>()
        for (iTrk in tracks.indices) {
            val curTrk = tracks[iTrk]
            val startSplitMarker = if (markBreaks && iTrk > 0 && curTrk.pointCount > 0) {
                val marker = RoutePoint(true, curTrk.points[curTrk.pointCount - 1])
                marker.markValid(true)
                marker
            } else {
                null
            }
            tracksToMerge.add(TrackSegment(curTrk, startSplitMarker))
        }
        return mergeSegments(null, tracksToMerge, smoothMerged)
    }

    /**
     * Returns null for a null or empty list. Each segment's points are appended with a time
     * offset, its breaks and waypoints are re-indexed onto the target, and start points of later
     * segments are re-examined for turns once all points are in.
     */
    fun mergeSegments(ensureTarget: TrackRecord?, segments: List<TrackSegment>?, smoothMerged: Boolean): TrackRecord? {
        if (segments.isNullOrEmpty()) {
            WARN { "mergeTracks(), no tracks to merge" }
            return null
        }

        // A new target is named with the current date and takes the first segment's start time.
        val target: TrackRecord = ensureTarget ?: TrackRecord().apply {
            name = DateFormats.dateFormat.format(Date(System.currentTimeMillis()))
            startTime = segments[0].track.startTime
        }

        // Each merger is prepared before any segment is added. restoreFrom runs per segment after
        // its points are in, and finish runs after the loop.
        TrackMerger.prepare(target)
        val merger = TrackMerger(target)

        MapMerger.prepare(target)
        val mapItemMerger = MapMerger(target)

        EventHelper.prepare(target)
        val segmentMerger = EventHelper(target)

        DialogHelper.prepare(target)
        val pointTriggerMerger = DialogHelper(target)

        // The merged track takes the type of the last segment.
        target.setTrackType(segments.last().track.getTrackType())

        val builder = RouteCurveBuilder(target)
        val startPointsOfSegmentsToValidate = mutableListOf<ProfileRecord>()
        for (idx in segments.indices) {
            val entry = segments[idx]
            val segment = entry.track
            var segmentBaseIndex = target.points.size

            if (segment.pointCount == 0) {
                WARN { "mergeTracks(), track $idx is empty" }
                continue
            }
            // A last segment with a single point and no valid marker is ignored
            if (idx == segments.size - 1 && segment.pointCount == 1 && entry.pointLink?.isMarkedValid() != true) {
                WARN { "mergeTracks(), track $idx is the last dummy segment, ignoring" }
                continue
            }

            // Time offset for segments whose points have no absolute time
            var timeNudge = 0L
            // Applies only when the target's points use relative times, meaning the first time is
            // 0 and the duration is positive. For example, after 600000 ms of merged track, a
            // segment whose first point has time 0 is shifted to start at 600000.
            if (target.pointCount > 0 && target.stats.totalDuration > 0L && target.getPoint(0).time == 0L) {
                if (idx == segments.size - 1 && segment.pointCount == 1) {
                    timeNudge = target.stats.totalDuration
                } else if (segment.stats.totalDuration > 0L && segment.getPoint(0).time == 0L) {
                    timeNudge = target.stats.totalDuration
                }
            }

            // Attribute 121 is set on the target as soon as any merged segment has the flag.
            if (ConfigFlags.hasFlag(segment.getAttribute(121))) {
                target.setAttribute(121, "1")
            }

            // Category 100 is never copied. Any other category from a later segment overrides an
            // earlier one.
            CoursePointUtils.categoryId(segment).takeIf { it != 100 }?.let {
                CoursePointUtils.setCategoryId(target, it)
            }

            val lastTargetIndex = target.points.size - 1
            // When smoothing, a provisional break is marked at the junction. It is removed again
            // at the shared-point step if the segment starts within 1 m.
            if (segmentBaseIndex != 0 && smoothMerged) {
                target.markBreak(lastTargetIndex, false)
            }

            var addedStart = false

            // Collect last segment point (or insert new one if needed)
            val lastPoint = target.segmentAt(target.pointCount - 1)
            // A valid link replaces whatever waypoint sat on the target's last point with one
            // built from the link, timed and placed at the segment's first point.
            if (entry.pointLink?.isMarkedValid() == true) {
                lastPoint?.let { target.profiles.remove(it) }
                val mapPoint = ProfileRecord()
                mapPoint.time = timeNudge + segment.points[0].time
                mapPoint.timeCreated = mapPoint.time
                mapPoint.point = segment.points[0].copyLocation { it.time = timeNudge + it.time }
                mapPoint.setAttribute(100, (target.pointCount - 1).toString())
                mapPoint.name = entry.pointLink.mapItem
                CoursePointUtils.setItemType(mapPoint, entry.pointLink.type)
                mapPoint.setAttribute(31, entry.pointLink.name)
                TurnInstructions.setExtras(mapPoint, entry.pointLink.extra)
                builder.addProfile(mapPoint, false, true)
                addedStart = true
            } else if (lastPoint != null && !ProfileValidator.isValid(lastPoint)) {
                target.profiles.remove(lastPoint)
            } else if (lastPoint != null) {
                addedStart = true
            }

            // Segments closer than 1 m to the previous one share their first point with it
            var hasStartPoint = false
            var startPoint: Location2? = null
            // The gap is measured against the last point of the target, so an empty track left
            // out before this one is skipped.
            if (idx > 0 && target.pointCount > 0) {
                startPoint = target.points[target.pointCount - 1]

                val connectionGap = GeoMath.distance(startPoint, segment.points[0])
                if (connectionGap < 1.0) {
                    hasStartPoint = true
                } else {
                    startPoint = null
                }
            }

            // Process all points
            val pointCount = segment.points.size
            for (pIdx in 0 until segment.pointCount) {
                if (pIdx == 0 && hasStartPoint) {
                    // The shared point is already in the target
                    if (smoothMerged) {
                        target.removeBreak(lastTargetIndex)
                    }
                } else {
                    val point = segment.points[pIdx].copyLocation { it.time = timeNudge + it.time }
                    builder.addPoint(point, false)
                }
            }
            // When the first point was shared, this base points at the shared point rather than at
            // the first added one. For example, with 10 target points and a 5-point segment
            // sharing its start, 4 are added, giving 14 points and a base of 9. Without sharing,
            // 15 - 5 gives 10.
            segmentBaseIndex = target.pointCount - segment.pointCount

            // Place breaks
            val breakCount = segment.breaks.size
            for (bi in 0 until breakCount) {
                val btrk = segment.breaks[bi]
                // Don't put a break after last segment point
                if (btrk < pointCount - 1) {
                    // Segment break indexes are shifted by the same base as its points.
                    target.markBreak(btrk + segmentBaseIndex, false)
                }
            }

            // Each merger built on the segment reports it with its base index to the matching
            // target merger.
            TrackMerger(segment).restoreFrom(merger, segmentBaseIndex)
            MapMerger(segment).restoreFrom(mapItemMerger, segmentBaseIndex)
            EventHelper(segment).restoreFrom(segmentMerger, segmentBaseIndex)
            DialogHelper(segment).restoreFrom(pointTriggerMerger, segmentBaseIndex)

            // Collect profiles
            for (curProfile in segment.profiles) {
                val profileIndex = CoursePointUtils.pointIndex(curProfile)

                // Skips the index-0 waypoint when a start waypoint was already placed, and skips
                // track-end waypoints of the last segment.
                if (profileIndex == 0 && addedStart || idx == segments.size - 1 && TurnInstructions.isTrackEnd(curProfile)) continue

                // Construct marker
                val newMarker = curProfile.copyProfile { it.time = timeNudge + it.time }

                // Normalize start marker if needed
                if (profileIndex == 0 && hasStartPoint) {
                    // The start marker is moved onto the shared target point, so it matches the
                    // point its index refers to.
                    newMarker.point.latitude = startPoint!!.latitude
                    newMarker.point.longitude = startPoint.longitude
                }

                if (profileIndex < 0) {
                    builder.addProfile(newMarker, false, true)
                    continue
                }
                if (idx > 0 && profileIndex == 0) {
                    // Start points of later segments are validated once all points are merged
                    startPointsOfSegmentsToValidate.add(newMarker)
                }
                // A waypoint already at that target index is replaced. Its name, unless the new
                // one is a map item, and its item type carry over first.
                newMarker.setAttribute(100, (segmentBaseIndex + profileIndex).toString())
                val pt = target.segmentAt(segmentBaseIndex + profileIndex)
                if (pt != null) {
                    if (!newMarker.isMapItem()) newMarker.name = pt.name
                    CoursePointUtils.setItemType(newMarker, CoursePointUtils.itemType(pt))
                    TurnInstructions.refresh(newMarker)
                    target.profiles.remove(pt)
                }
                builder.addProfile(newMarker, false, true)
            }
        }

        merger.finish()
        mapItemMerger.finish()
        segmentMerger.finish()
        pointTriggerMerger.finish()

        // Runs after all mergers finish, and again after start points are adjusted, because those
        // steps rename or remove waypoints.
        ValidationHelper.fillGapsIfNeeded(target)

        if (startPointsOfSegmentsToValidate.isNotEmpty()) {
            DEBUG { "mergeTracks(), startPointsOfSegmentsToValidate detected: ${startPointsOfSegmentsToValidate.size}" }
            for (startPointToValidate in startPointsOfSegmentsToValidate) {
                // The track turns back on itself at this point
                if (CoursePointUtils.pointIndex(startPointToValidate) > 0 && GeoMath.distance(target.getPoint(CoursePointUtils.pointIndex(startPointToValidate) - 1), target.getPoint(CoursePointUtils.pointIndex(startPointToValidate) + 1)) < 1.0) {
                    startPointToValidate.name = TurnInstructions.turnName(TurnDirection.U_TURN)
                    CoursePointUtils.setTurn(startPointToValidate, TurnDirection.U_TURN)
                    continue
                }
                // Instructions are generated on about 200 m either side of the point. A maneuver
                // within 25 m of the start point supplies its turn.
                val subTrack = getSubTrack(target, target.nearestPointIndex(startPointToValidate.point), 200.0)
                if (!subTrack.track.isUsable()) {
                    WARN { "mergeTracks(), invalid pt: $startPointToValidate unable to create subTrack" }
                    continue
                }
                val instructionTrack = TurnGenerator(subTrack.track, TurnGenerator.Precision.HIGH).generate(-1L)
                val nearestStartPointIdx = instructionTrack.nearestProfileIndex(startPointToValidate.point, maxDistance = 25.0) {
                    NavPointUtils.isManeuver(it, true)
                }
                if (nearestStartPointIdx < 0) {
                    // No turn found here: fold the start point into the previous navigation point
                    val previousEntry = target.profiles.getOrNull(target.profiles.indexOf(startPointToValidate) - 1)
                    // Only when the previous waypoint is a maneuver is the start point removed,
                    // with its distance to next added to that waypoint. Otherwise it stays
                    // unchanged.
                    if (NavPointUtils.isManeuver(previousEntry, true)) {
                        CoursePointUtils.setDistanceToNext(previousEntry!!, CoursePointUtils.distanceToNext(previousEntry) + CoursePointUtils.distanceToNext(startPointToValidate))
                        target.profiles.remove(startPointToValidate)
                    }
                    continue
                }
                val nearestEntry = instructionTrack.profiles[nearestStartPointIdx]
                startPointToValidate.name = TurnInstructions.turnName(CoursePointUtils.turnDirection(nearestEntry))
                CoursePointUtils.setTurn(startPointToValidate, CoursePointUtils.turnDirection(nearestEntry))
            }
            ValidationHelper.fillGapsIfNeeded(target)
        }

        target.sanitize()

        DEBUG { "mergeTracks(), DONE" }
        return target
    }

    /**
     * Returns the source object itself when it has fewer points than keepEvery. Otherwise it
     * returns a new track that has only the name and shares the source's point objects.
     */
    fun downsample(source: TrackRecord, keepEvery: Int): TrackRecord {
        if (source.pointCount < keepEvery) {
            return source
        }
        val curData = TrackRecord()
        curData.name = source.name

        // Integer division. For example, 1000 points with keepEvery 100 gives 10, which keeps
        // indexes 0, 10 and so on up to 990, then adds index 999 because 999 % 10 is not 0, for
        // 101 points.
        val sampleDistance = source.pointCount / keepEvery
        for (i in 0 until source.pointCount) {
            if (i % sampleDistance != 0) continue
            curData.points.add(source.points[i])
        }
        if ((source.pointCount - 1) % sampleDistance != 0) {
            curData.points.add(source.points[source.pointCount - 1])
        }
        return curData
    }

    /**
     * Reverses the track in place. The point list is rebuilt backwards from a copy, so every
     * index-based piece of data is remapped against that copy.
     */
    fun reverseTrack(ensureTrack: TrackRecord) {
        val rawPoints = ArrayList(ensureTrack.points)
        val rawBreaks = ArrayList(ensureTrack.breaks)
        val rawProfiles = ArrayList(ensureTrack.profiles)

        val maxPointIndex = rawPoints.size - 1
        val maxSegmentIndex = rawPoints.size - 2
        ensureTrack.clearPoints(false)
        for (i in maxPointIndex downTo 0) {
            ensureTrack.points.add(rawPoints[i])
        }

        // Adapt all the index based data that did link to the reverted point list
        // Breaks
        for (aBreak in rawBreaks) {
            // Break b joins points b and b + 1, and those become maxPointIndex - b and
            // maxPointIndex - b - 1. So with 10 points, break 2 becomes break 6.
            ensureTrack.markBreak(maxSegmentIndex - aBreak, false)
        }

        // Profiles
        val builder = RouteCurveBuilder(ensureTrack)
        // Waypoints are re-added in reverse order, so they follow the new point order. Plain
        // waypoints are re-indexed in the first step and turn waypoints in the mirrored branch, so
        // each is re-indexed once.
        for (ri in rawProfiles.indices.reversed()) {
            val profile = rawProfiles[ri]
            if (CoursePointUtils.pointIndex(profile) >= 0 && CoursePointUtils.turnDirection(profile) == TurnDirection.UNDEFINED) {
                profile.setAttribute(100, (maxPointIndex - CoursePointUtils.pointIndex(profile)).toString())
            }
            val profileTurnType = CoursePointUtils.turnDirection(profile)
            if (profileTurnType == TurnDirection.UNDEFINED) {
                builder.addProfile(profile, false, true)
            } else {
                val newType = NavPointUtils.mirror(profileTurnType)
                // A turn waypoint whose mirror is UNDEFINED is not added back.
                if (newType != TurnDirection.UNDEFINED) {
                    // Only a name equal to the generated turn name is replaced, so custom names
                    // survive the reversal.
                    if (profile.name == TurnInstructions.turnName(profileTurnType)) {
                        profile.name = TurnInstructions.turnName(newType)
                    }
                    val profileIndex = CoursePointUtils.pointIndex(profile)
                    if (profileIndex >= 0) {
                        profile.setAttribute(100, (maxPointIndex - profileIndex).toString())
                    }
                    CoursePointUtils.setTurn(profile, newType)
                    builder.addProfile(profile, false, true)
                }
            }
        }
        // Any conditions stored in attribute 122 are cleared, since they referred to the original
        // direction.
        val meta = ConditionSet.parse(ensureTrack.getAttribute(122))
        if (meta.values().isNotEmpty()) {
            meta.clear()
            ensureTrack.setAttribute(122, meta.value())
        }

        ValidationHelper.recompute(ensureTrack, false, false)
    }

    /**
     * Throws for indexes outside the track or with endIndex before startIndex. The copied range
     * ends before endIndex, so start 3 and end 7 copy points 3 to 6, and equal indexes copy no
     * points.
     */
    fun subTrackShapeOnly(track: TrackRecord, startIndex: Int, endIndex: Int): TrackRecord {
        if (startIndex < 0 || startIndex >= track.pointCount || endIndex < 0 || endIndex < startIndex || endIndex >= track.pointCount) {
            throw ArrayIndexOutOfBoundsException("getSubTrackShapeOnly($track, $startIndex, $endIndex), invalid indexes, max: ${track.pointCount}")
        }

        val builder = RouteCurveBuilder(TrackRecord()) { curveBuilder ->
            curveBuilder.track.id = -1L
            for (point in track.points.subList(max(0, startIndex), min(track.pointCount - 1, endIndex))) {
                curveBuilder.addPoint(point.copyLocation(), false)
            }
        }
        return builder.track
    }

    /**
     * Widens from aroundIndex in both directions, one segment at a time, while the summed length
     * stays below meters. startIndex in the result lets callers map sub-track indexes back onto
     * searchTrack.
     */
    fun getSubTrack(searchTrack: TrackRecord, aroundIndex: Int, meters: Double): SubTrackResult {
        if (aroundIndex < 0 || aroundIndex >= searchTrack.pointCount) {
            throw ArrayIndexOutOfBoundsException("getSubTrack($searchTrack, $aroundIndex, $meters), invalid indexes, max: ${searchTrack.pointCount}")
        }

        // Extend the sub track from the index in both directions until the given distance is covered
        var counter = 0.0
        var checkIndex = aroundIndex
        while (counter < meters && checkIndex != 0) {
            val previousPoint = searchTrack.points[checkIndex]
            val currentPoint = searchTrack.points[checkIndex - 1]
            counter += GeoMath.distance(previousPoint, currentPoint)
            // The point whose segment crosses the limit is left out. For example, with 200 m and
            // backward segments of 120 m and 100 m, the start stops one point back, at 120 m.
            if (counter >= meters) break
            checkIndex--
        }
        val startSubTrackIndex = checkIndex

        // Second half of subtrack
        counter = 0.0
        checkIndex = aroundIndex
        while (counter < meters && checkIndex < searchTrack.pointCount - 1) {
            val currentPoint = searchTrack.points[checkIndex]
            val nextPoint = searchTrack.points[checkIndex + 1]
            counter += GeoMath.distance(currentPoint, nextPoint)
            if (counter >= meters) break
            checkIndex++
        }
        val endSubTrackIndex = checkIndex

        return SubTrackResult(subTrackShapeOnly(searchTrack, startSubTrackIndex, endSubTrackIndex), startSubTrackIndex)
    }

    data class SubTrackResult(val track: TrackRecord, val startIndex: Int)


    /**
     * Distance along the track from point 0 to index, with segments marked as breaks left out. The
     * result is 0 for index 0 or an out-of-range index.
     */
    fun distanceBefore(track: TrackRecord, index: Int): Double {
        var distance = 0.0
        if (index <= 0 || index >= track.points.size) {
            return distance
        }
        /**
         * For indexes in the second half, the remaining segments are summed and subtracted from
         * totalDistance, which walks fewer segments. This relies on totalDistance leaving out the
         * same break segments.
         */
        if (index < track.points.size / 2) {
            for (i in 0 until index) {
                if (track.breaks.contains(i)) {
                    continue
                }
                distance += GeoMath.distance(track.points[i], track.points[i + 1])
            }
        } else {
            for (i in index until track.points.size - 1) {
                if (track.breaks.contains(i)) {
                    continue
                }
                distance += GeoMath.distance(track.points[i], track.points[i + 1])
            }
            distance = track.stats.totalDistance - distance
        }
        return distance
    }

    fun smoothItem(origin: MapItemLayer) {
        // Only acts when the layer's leaves hold exactly one track.
        if (tracksOf(origin).size != 1) return
        smoothTrack(tracksOf(origin)[0])
    }

    fun smoothTrack(clone: TrackRecord, decide: Boolean = false) {
        // An already smoothed track is skipped unless decide is true. Smoothing and cleaning run
        // only when AltitudeFiller.fill returns null.
        if (clone.stats.smoothed && !decide) return
        if (AltitudeFiller.fill(clone.points) == null) {
            clone.applySmoothing(3)
            ValidationHelper.clean(clone)
        }
    }

    /**
     * Gets the gain/loss in elevation meters from the elevation profile, between two points on the route.
     *
     * @param startIndex start index
     * @param endIndex   end index
     * @return gain/loss in meters
     */
    fun elevationGainLoss(track: TrackRecord, startIndex: Int, endIndex: Int): FloatArray {
        // Index 0 holds the gain and index 1 the loss. Equal indexes give zeros without a warning,
        // while invalid ones are logged and also give zeros.
        val result = floatArrayOf(0f, 0f)
        if (startIndex == endIndex) {
            return result
        }
        if (startIndex >= endIndex || startIndex < 0 || endIndex >= track.pointCount) {
            WARN { "getElevationsFromLocToLoc($startIndex, $endIndex), incorrect index, size: ${track.pointCount}" }
            return result
        }
        // The end index is exclusive here. Gain and loss come from the stats a throwaway track
        // computes as its builder adds the points.
        val subPoints = track.points.subList(startIndex, endIndex)
        val builder = RouteCurveBuilder(TrackRecord())
        for (subPoint in subPoints) {
            builder.addPoint(subPoint, false)
        }
        result[0] = builder.track.stats.gain
        result[1] = builder.track.stats.loss
        return result
    }

    fun calculateSpeeds(track: TrackRecord) {
        val pointCount = track.points.size
        // Needs at least three points spanning at least 10000 ms.
        if (pointCount < 3 || track.points[pointCount - 1].time - track.points[0].time < 10000) {
            return  // can't do it
        }
        // Recalculate the speeds when fewer than 10% of the points are flagged
        var flaggedPoints = 0
        var i = 0
        while (i < pointCount) {
            if (track.points[i].isFlagged()) {
                ++flaggedPoints
            }
            ++i
        }
        // For example, with 100 points, speeds are recalculated only when fewer than 10 points are
        // flagged.
        if (flaggedPoints < pointCount * .1) smoothSpeeds(track)
    }

    /**
     * Rewrites the speed of every interior point that has a time, in increasing index order.
     * Speeds of earlier points are already rewritten when they feed the average for later ones.
     */
    private fun smoothSpeeds(track: TrackRecord) {
        val maxTimeBetweenPoints = TimeUnit.MINUTES.toMillis(5)
        val lastPointIndex = track.points.size - 1
        for (i in 1 until lastPointIndex) {
            val curPoint = track.points[i]
            if (curPoint.time == 0L) {
                continue  // invalid point
            }
            var sumDistance = 0f
            var tcEstimatedSpeed = 0f
            var tcTimeDiff = 0f
            val firstIndex = max(0, i - 1)
            // This window reaches at most one point each side, so only the segments before and
            // after i contribute, and indexDistance is always 1.
            val lastIndex = min(lastPointIndex - 1, i + 1)

            // Speed from the neighbouring segments, weighted by their index distance to the point
            for (curIndex in firstIndex..lastIndex) {
                if (curIndex == i) {
                    continue
                }
                val testPoint1 = track.points[curIndex]
                val testPoint2 = track.points[curIndex + 1]
                val timeDiff =
                    if (curIndex < i) curPoint.time - testPoint1.time else testPoint2.time - curPoint.time
                // A neighbouring segment counts only when its gap to the current point is more
                // than 0 and under 5 minutes.
                if (timeDiff in 1 until maxTimeBetweenPoints) {
                    val indexDistance = abs(i - curIndex).toFloat()
                    tcTimeDiff += (testPoint2.time - testPoint1.time) / indexDistance
                    sumDistance += (GeoMath.distance(testPoint1, testPoint2) / indexDistance).toFloat()
                }
            }
            if (sumDistance != 0f && tcTimeDiff != 0f) {
                tcEstimatedSpeed =
                    sumDistance / (tcTimeDiff / 1000f)
            }

            // Average of the speeds of up to 10 previous points, weighted by their age
            sumDistance = 0f
            var sumIntervals = 0f
            for (curIndex in max(0, i - 10) until i) {
                val testPoint = track.points[curIndex]
                val timeDiff = (curPoint.time - testPoint.time).toFloat()
                // A previous point 4000 ms older weighs 0.25. Anything within 1000 ms weighs 1.
                val weighting = 1000 / if (timeDiff < 1000) 1000f else timeDiff
                sumIntervals += weighting
                sumDistance += testPoint.speed * weighting
            }
            // The estimated speed counts twice
            sumIntervals += 2f
            sumDistance += 2f * tcEstimatedSpeed
            curPoint.speed = sumDistance / sumIntervals
        }
    }

    /**
     * Walks track1 backwards from its last point and matches each point against a sliding window
     * of track2, starting at the last matched index. It returns the last pair matched, as (index
     * in track1, index in track2), or (0, 0) when nothing matched.
     */
    fun findOverlap(track1: TrackRecord, track2: TrackRecord): Pair<Int, Int> {
        var bestA = 0
        var bestB = 0
        var startIndex2 = 0
        var index1 = track1.pointCount - 1
        // Walk track 1 backwards while its points lie on track 2
        scoreOuter@ while (index1 >= 0) {
            val point1 = track1.points[index1]
            // The window ends at startIndex2 + 10 or the end of track2, and the loop stops two
            // short of that end.
            val end = min(startIndex2 + 10, track2.pointCount)
            var lastScore = 0.0
            var index2 = startIndex2
            while (index2 < end - 2) {
                val point2 = track2.points[index2]
                val point3 = track2.points[index2 + 1]
                val getScore = RouteCurveCalculator.compare(point2, point3, point1)
                val score = RouteCurveCalculator.score(getScore, point1)
                // Stop once the value grows above 10 and keeps growing
                if (lastScore > 10.0 && score > lastScore) break@scoreOuter
                // A score above 10 moves on to the next track2 segment. A score of 10 or less
                // records a match and moves track1 one point back.
                if (score > 10.0) {
                    index2++
                    lastScore = score
                    continue
                }
                bestA = index1
                startIndex2 = index2
                // The recorded track2 index is whichever end of the segment has the smaller of the
                // two compared values.
                bestB = if (getScore.first < getScore.second) index2 else index2 + 1
                index1--
                continue@scoreOuter
            }
            break
        }
        return Pair(bestA, bestB)
    }

    /**
     * Smooths only tracks not yet marked smoothed, because decide keeps its default of false.
     */
    fun smoothAll(slider: TrackRecord) {
        smoothTrack(slider)
    }

    // Logging of the track operations.

    private const val TAG = "TrackOperations"

    private class LogEntry(val message: String, val error: Throwable?)

    /** A log message with the error it reports. */
    private infix fun String.at(error: Throwable): LogEntry = LogEntry(this, error)

    private inline fun ERROR(entry: () -> LogEntry) {
        val e = entry()
        /**
         * The message and error are passed to Logger4 together with the tag.
         */
        Logger4.e(e.error, TAG, e.message)
    }

    private inline fun WARN(message: () -> String) {
        Logger4.w(null as Throwable?, TAG, message())
    }

    private inline fun DEBUG(message: () -> String) {
        Logger4.d(null as Throwable?, TAG, message())
    }

    // Geometry of a track's points (x longitude, y latitude), for nearest-point searches.

    private fun List<Location2>.toLineString(): org.locationtech.jts.geom.LineString? =
        if (size < 2) null
        else org.locationtech.jts.geom.GeometryFactory().createLineString(
            map { org.locationtech.jts.geom.Coordinate(it.longitude, it.latitude) }.toTypedArray())

    /** Distance in metres between two coordinates (x longitude, y latitude). */
    private fun org.locationtech.jts.geom.Coordinate.distanceTo(other: org.locationtech.jts.geom.Coordinate): Double =
        Geodesy.distance(x, y, other.x, other.y)

    /** The tracks a map layer shows: the tracks among the items of its leaves. */
    private fun tracksOf(origin: MapItemLayer): List<TrackRecord> =
        if (origin is OverlayGroup) origin.getChildren(true).flatMap { tracksOf(it) }
        else origin.children.orEmpty().filterIsInstance<TrackRecord>()

    /**
     * Carries index-based data of one kind from merged segments onto the merged track: prepared
     * on the target, fed by each segment (restoreFrom, with the target index of the segment's
     * point 0) once its points are in, finished after the last. [TrackRecord] keeps no point-indexed
     * data beside its points, breaks and waypoints, which the merge moves itself, so the segments
     * are only collected here.
     */
    private open class SegmentDataMerger(val track: TrackRecord) {
        // Filled on the target's merger. Each entry pairs a segment with the target index of that
        // segment's point 0.
        val restored = ArrayList<Pair<TrackRecord, Int>>()
        var finished = false
            private set

        // Called on a merger built around a segment, it records that segment in the merger passed
        // in, not in itself.
        fun restoreFrom(merger: SegmentDataMerger, baseIndex: Int) {
            merger.restored.add(Pair(track, baseIndex))
        }

        fun finish() {
            finished = true
        }
    }

    /**
     * The four subclasses behave alike and differ only in type, which keeps each kind of data in
     * its own merger.
     */
    private class TrackMerger(track: TrackRecord) : SegmentDataMerger(track) {
        companion object {
            /**
             * The body is empty, so calling prepare before building the merger changes nothing.
             */
            fun prepare(target: TrackRecord) {}
        }
    }

    private class MapMerger(track: TrackRecord) : SegmentDataMerger(track) {
        companion object {
            fun prepare(target: TrackRecord) {}
        }
    }

    private class EventHelper(track: TrackRecord) : SegmentDataMerger(track) {
        companion object {
            fun prepare(target: TrackRecord) {}
        }
    }

    private class DialogHelper(track: TrackRecord) : SegmentDataMerger(track) {
        companion object {
            fun prepare(target: TrackRecord) {}
        }
    }
}
