package o

import android.os.Bundle
import com.dradenia.locus.core.R

/**
 * Update track with data resolved from location of its middle point.
 */
fun TrackRecord.rebalanceHalves() {
    if (points.size == 0) {
        return
    }
    // Integer division picks the upper middle on even counts. Example: 5 points give index 2, 4
    // points also give 2.
    val middle = pointCount / 2
    setRegion(RegionInfoFactory.create(getPoint(middle).latitude, getPoint(middle).longitude, name))
}

/**
 * Create copy of track. Extra values of the track are copied as well.
 * @param keepWaypoints `true` if waypoints may be kept, otherwise also points and segments are cleared
 * @param newId new ID or negative value to keep the current one
 * @return copy of track
 */
fun TrackRecord.copyTrack(keepWaypoints: Boolean = true, newId: Long = -1L): TrackRecord {
    val out = copy!! as TrackRecord
    // Waypoints are cleared first so the copy holds only the entries added below; without
    // keepWaypoints it has none.
    out.waypoints.clear()
    if (!keepWaypoints) {
        out.points.clear()
        out.segments.clear()
    } else {
        for (wpt in waypoints) {
            out.waypoints.add(WaypointHelper.copy(wpt))
        }
    }
    // Extras are set again one by one on the copy.
    for (key in extraKeys) {
        out.putStringExtra(key, getStringExtra(key))
    }

    // handle ID changes
    out.removeExtra(14)
    // A negative value keeps the current ID; zero is accepted as a new ID.
    if (newId >= 0) {
        out.id = newId
    }
    return out
}

/**
 * Create copy of track.
 * @param keepWaypoints `true` if waypoints may be kept
 * @return copy of track
 */
fun TrackRecord.copyTrack(keepWaypoints: Boolean): TrackRecord {
    return copyTrack(keepWaypoints, -1L)
}

/**
 * Create copy of a given track, which is optimized for export. If the track
 * has no valid duration, timestamps of track points are computed from speed.
 * @param mode mode of export
 * @return copy of track ready for export
 */
fun TrackRecord.createCopyForExport(mode: TrackStorage.ExportMode): TrackRecord {
    LOGD { "TrackUtils.createCopyForExport($mode)" }

    // export with navigation requires navigation orders
    if (mode == TrackStorage.ExportMode.TRACK_WITH_NAVIGATION
            && !NavigationOrders.hasOrders(this)) {
        LOGD { "createCopyForExport($mode), request to optimize track without nav orders" }
        // Returns the original track, not a copy, so callers must not change the result expecting
        // the source to stay untouched.
        return this
    }

    // check track size
    if (pointCount < 2) {
        LOGD { "createCopyForExport($mode), unable to optimize too short track" }
        return this
    }

    // Default arguments keep points, segments and waypoints, and keep the current ID.
    val copy = copyTrack()
    if (copy.pointCount < 2) {
        return this
    }

    // handle missing times by profile
    if (copy.stats.duration < 1000L) {
        // Var because waypoints along the track may replace this speed.
        var avgSpeedKmph = SpeedProfiles.forActivity(copy.activityType).avgSpeed
        LOGD { "  using avg. speed: $avgSpeedKmph, points: ${copy.pointCount}" }

        // set first point time
        val p0 = copy.points[0]
        val timeDiff = (copy.stats.distance / avgSpeedKmph * 1000.0).toLong()
        var timePrev = System.currentTimeMillis()
        var timeValue = p0.timestamp
        // A zero first-point timestamp counts as missing, so the track's own time is tried next.
        if (timeValue == 0L) {
            timeValue = copy.time
        }
        // Start at the stored start time only if the whole synthetic duration still fits before
        // now; otherwise start timeDiff before now. Example: now 10,000,000, timeDiff 3,600,000: a
        // stored 5,000,000 is used, a stored 8,000,000 gives 6,400,000.
        timePrev = if (timeValue != 0L && timePrev - timeDiff >= timeValue) {
            timeValue
        } else {
            timePrev - timeDiff
        }
        p0.timestamp = timePrev

        // prepare other points time
        for (i in 1 until copy.pointCount) {
            val prev = copy.points[i - 1]
            val act = copy.points[i]

            // check for waypoint, which may define new speed
            getWaypointAt(i)?.let {
                val wptSpeed = CoursePointUtils.getSpeed(it)
                if (wptSpeed > 0) {
                    LOGD { "  using new speed for index $i, speed: $wptSpeed" }
                    avgSpeedKmph = wptSpeed.toDouble()
                }
            }

            // update timestamp
            act.timestamp = (prev.timestamp +
                    LocationUtils.distance(prev, act) / avgSpeedKmph * 1000.0).toLong()
        }
    }

    // prepare copy
    TrackStorage.prepare(copy)

    // update waypoints index and time
    copy.assignPointIndices()

    // update waypoints used as navigation orders
    NavigationOrders.rebuild(copy)

    // update waypoint time from index
    copy.restoreIndices()
    return copy
}

/**
 * Check if a given track can be exported.
 * @param recursive if `false`, tracks with a supported map ID are not exported
 */
fun TrackRecord.canExport(recursive: Boolean = true): Boolean {
    // skip special tracks
    if (isSpecialTrackB) {
        return false
    }

    // Only origin mode 1 is exportable; with recursive false, only if its map ID is not supported.
    return when (TrackOrigin.getMode(this)) {
        1 -> {
            if (recursive) {
                true
            } else {
                val origin = TrackOrigin.create()
                !origin.isSupported(origin.getMapId(id))
            }
        }
        else -> false
    }
}

/**
 * Check if a given track is "Special Track A".
 */
val TrackRecord?.isSpecialTrackA: Boolean
    get() = this != null && id == 1000000001L

/**
 * Check if a given track is "Special Track B".
 */
val TrackRecord?.isSpecialTrackB: Boolean
    get() = this != null && id == 999899899L

/**
 * Check if a given track is "Special Track C".
 */
val TrackRecord.isSpecialTrackC: Boolean
    get() = id == 1000000002L

val TrackRecord.isNotSpecialTrackC: Boolean
    get() = !isSpecialTrackC

/**
 * Get basic Waypoint, which represents data from track point with given
 * index. The returned waypoint has only limited set of values.
 * @param index index of track point
 * @return prepared waypoint
 */
fun TrackRecord.pointAsWaypoint(index: Int): ProfileRecord? {
    // check bounds
    if (index < 0 || index >= pointCount) {
        LOGD { "getPointAsWaypoint($index), invalid index" }
        return null
    }

    // prepare output
    val wpt = ProfileRecord(ResourceUtils.getString(R.string.trackpoint) + " " + (index + 1), Location2())

    // prepare basic data
    CoursePointUtils.setFlag(wpt, 53)
    // Extra 100 holds the track point index as decimal text, read back by restoreIndices and
    // sortByIndex.
    wpt.setExtra(100, index.toString())
    WaypointHelper.fill(wpt, points[index], fillDescription = true, fillName = true)

    // store also point timestamp
    wpt.time = wpt.point.timestamp
    wpt.bindTo(this)
    return wpt
}

/**
 * Add a given waypoint to track. Waypoint will be added also to DB if allowed.
 * @param wpt waypoint to be added
 */
fun TrackRecord.addWaypoint(wpt: ProfileRecord) {
    // Info is set before adding, so the stored waypoint already carries it.
    CoursePointUtils.setInfo(wpt, WaypointHelper.createInfo(wpt))

    // add waypoint and it's icon
    WaypointAdder(this).add(wpt, updateCpUid = false, updateIcon = true)

    // reassign index if needed
    assignPointIndices()

    // add waypoint to db if allowed
    if (canExport()) {
        // Only exportable tracks get the waypoint inserted into the DB; the track itself is saved
        // in any case.
        WaypointDb.get().insert(id, wpt, false)
    }

    // store changes immediately
    TrackStorage.save(this, updateBounds = true, closePlacemarks = true)
}

/**
 * Update waypoint with the same ID by a new data.
 * @param wptNew new object
 * @return `true` if waypoint was found
 */
fun TrackRecord.updateWaypoint(wptNew: WaypointRef): Boolean {
    // Only the first waypoint with a matching ID is updated.
    for (wpt in this.waypoints) {
        if (wpt.id == wptNew.id) {
            WaypointUpdater.update(wpt, wptNew)
            return true
        }
    }

    // no waypoint change
    LOGW { "updateWaypoint($this, $wptNew), unable to find waypoint with used ID: ${wptNew.id}" }
    return false
}

/**
 * Replace existing Waypoint with newer version.
 * @param wpt new version of waypoint
 * @return `true` if original waypoint was found
 */
fun TrackRecord.replaceWaypoint(wpt: ProfileRecord): Boolean {
    waypoints.forEachIndexed { index, wptS ->
        if (wptS.id == wpt.id) {
            // replace waypoint
            waypoints[index] = wpt
            // The flag is set on the new object, since it replaces the old one in the list.
            CoursePointUtils.setFlag(wpt, 52)

            // update if needed
            TrackStorage.save(this, wpt.hasExtra(100), closePlacemarks = true)
            return true
        }
    }

    // original waypoint not found
    return false
}

/**
 * Remove Waypoint from this track. Waypoint is also removed from DB if the
 * track is stored.
 * @param wpt Waypoint that should be removed
 */
fun TrackRecord.removeWaypoint(wpt: ProfileRecord) {
    // Removing inside forEachIndexed works only because the method returns right after the
    // removal.
    waypoints.forEachIndexed { index, wptS ->
        if (wptS.id == wpt.id) {
            // remove waypoint
            waypoints.removeAt(index)

            // update if needed
            if (TrackStorage.isStored(this)) {
                // A stored track deletes the waypoint from the DB; otherwise only its ID is
                // released.
                WaypointDb.get().delete(wpt.id, false)
            } else {
                WaypointIds.release(wpt.id)
            }
            TrackStorage.save(this, wpt.hasExtra(100), closePlacemarks = true)
            return
        }
    }
}

/**
 * Update all waypoints and fill their track point index. Waypoint time is
 * synchronized with time of the matched track point. Waypoints are then
 * sorted by this index.
 */
fun TrackRecord.assignPointIndices() {
    var waypointLastIndex = 0

    // process all waypoints
    val count = this.waypoints.size
    for (i in 0 until count) {
        // get current waypoint
        val wpt = this.waypoints[i]

        // check if waypoint has already valid track point index
        var index = CoursePointUtils.getIndex(wpt)
        // The stored index may be corrected against the points before it is trusted.
        index = TrackStorage.matchIndex(wpt, index, this.points)
        val isRelatedWithTrack = index in 0..<pointCount
        if (isRelatedWithTrack) {
            this.points[index].also { wp ->
                // save reference to current point
                wpt.point.timestamp = wp.timestamp
                wpt.setExtra(100, index.toString())
                // The next unmatched waypoint's search starts after this point, so waypoints in
                // list order tend to match increasing points.
                waypointLastIndex = index + 1
            }
            continue
        }

        // loop through all points and get the matching location
        var isFound = false
        var i1 = waypointLastIndex
        var index2 = waypointLastIndex
        // Cyclic scan over every point, starting just after the last match and wrapping. Example:
        // 5 points, waypointLastIndex 3 visits 4, 0, 1, 2, 3.
        while (i1 < waypointLastIndex + pointCount) {
            // get track point
            index2++
            if (index2 > pointCount - 1) {
                index2 -= pointCount
            }
            val triPoint = this.points[index2]

            if (!LocationFilter.matches(triPoint, wpt.point, false)) {
                i1++
                continue
            }

            // ok, we found new track point
            isFound = true
            waypointLastIndex = index2 + 1
            wpt.point.timestamp = triPoint.timestamp
            wpt.setExtra(100, index2.toString())
            break
        }

        // Unmatched waypoints lose extra 110 only when the helper asks for a recalculation.
        if (!isFound && WaypointHelper.needsRecalc(wpt)) {
            wpt.removeExtra(110)
        }
    }

    // reorder waypoints
    sortByIndex()
}

/**
 * Method which assigns every waypoint to track point from which it
 * has the lowest time difference.
 */
fun TrackRecord.assignNearestPoints() {
    // Each waypoint is searched only from the previous match onward, so indexes never decrease in
    // list order. The start is recIndex, not recIndex + 1, so two waypoints may share one point.
    var minIndex = 0
    for (wpt in waypoints) {
        // loop through all points
        val endIndex = this.points.size
        var recIndex = -1
        var recTimeDiff = Long.MAX_VALUE
        for (i in minIndex until endIndex) {
            // get current point and check if pass criteria
            val triPoint = this.points[i]
            if (LocationFilter.matches(wpt.point, triPoint, true).not()) {
                continue
            }
            val diffNew = Math.abs(wpt.time - triPoint.timestamp)
            // Strict comparison keeps the earliest point on equal time differences.
            if (diffNew < recTimeDiff) {
                recTimeDiff = diffNew
                recIndex = i
            }
        }
        // Waypoints with no matching point lose index extra 100, which sorts them after all
        // indexed ones.
        if (recIndex >= 0) {
            wpt.setExtra(100, recIndex.toString())
            minIndex = recIndex

            // turn type does not exists at this moment
            if (CoursePointUtils.getTurn(wpt) == TurnDirection.UNDEFINED) {
                CoursePointUtils.setTurn(wpt, TurnDirection.PASS_PLACE)
            }
        } else {
            // no related point was found
            wpt.removeExtra(100)
        }
    }

    // sort list according to index
    sortByIndex()
}

/**
 * Update waypoints time according to their index in the current track.
 */
private fun TrackRecord.restoreIndices() {
    for (wpt in waypoints) {
        val index = NumberParser.parseInt(wpt.getExtra(100))
        if (index in 0..<pointCount) {
            // update point reference
            wpt.time = this.points[index].timestamp
        }
    }
}

/**
 * Sort all waypoints by index of referenced track point.
 */
private fun TrackRecord.sortByIndex() {
    waypoints.sortWith { a, b ->

        // get index for both
        var indexA = -1
        if (a.hasExtra(100)) {
            indexA = CoursePointUtils.getIndex(a)
        }
        var indexB = -1
        if (b.hasExtra(100)) {
            indexB = CoursePointUtils.getIndex(b)
        }

        when {
            // Indexed waypoints come before unindexed ones; unindexed ones are ordered by name.
            indexA < 0 || indexB < 0 -> {
                if (indexA >= 0) {
                    return@sortWith -1
                } else if (indexB >= 0) {
                    return@sortWith 1
                } else {
                    return@sortWith a.name.compareTo(b.name)
                }
            }
            // return difference
            else -> {
                // Subtraction cannot overflow because both indexes are non-negative here.
                return@sortWith indexA - indexB
            }
        }
    }
}

/**
 * Get index of a current track, which is currently loaded on map.
 * @param itemManager reference to map items
 * @return index or -1 in case track is not visible on a map
 */
fun TrackRecord.markerIndex(itemManager: MapItemManager): Int {
    // Yields -1 when the layer is missing, hidden or not loaded.
    return itemManager.getLayer(id)?.let {
        if (it.config.isVisible && it.isLoaded) {
            it.getIndex()
        } else -1
    } ?: -1
}

/**
 * Get waypoint of a current track for index loaded on map.
 * @param itemManager reference to map items
 * @return waypoint or `null` if track is not displayed
 */
fun TrackRecord.waypointOnMap(
        itemManager: MapItemManager = AppContext.current().mapItemManager): ProfileRecord? {
    val index = markerIndex(itemManager)
    // The map index is checked again by pointAsWaypoint, which returns null when out of range.
    return if (index == -1) {
        null
    } else {
        pointAsWaypoint(index)
    }
}

/**
 * Get track from a given bundle.
 * @param bundle given bundle
 * @return generated track
 */
fun catalogFromBundle(bundle: Bundle): TrackRecord? {
    // A non-negative ID wins over the byte array; the default -1 means no ID. A missing DB track,
    // or a "track" key with no readable data, throws IllegalArgumentException.
    return loadTrack({
        bundle.getLong("track_id", -1L)
    }, {
        bundle.containsKey("track")
    }, {
        bundle.getByteArray("track")
            ?.let { ObjectReader(it).readStorable(TrackRecord::class.java) }
    })
}

/**
 * Load track base on ID provided
 * @param getTrackId provider for received track ID
 * @param isObject `true` if object track is on input
 * @param getTrackObject provider for received track object
 * @return found Storable track
 * @throws IllegalArgumentException in case data can't be processed
 */
private fun loadTrack(
        getTrackId: () -> Long?,
        isObject: () -> Boolean,
        getTrackObject: () -> TrackRecord?): TrackRecord? {

    // check if we have ID of track
    val id: Long? = getTrackId()?.takeIf { it >= 0L }

    // try to load track from ID
    id?.run {
        // ok, some ID is present
        return TrackStorage.loadById(this) ?: throw IllegalArgumentException(
                "Unable to load passed track object over ID, inDb: ${TrackStorage.describeId(this)}")
    }

    // try to get track object
    if (isObject()) {
        // ok, we have object track
        return getTrackObject() ?: throw IllegalArgumentException(
                "Unable to load passed Storable track object")
    }

    // we do not have any track
    return null
}

/**
 * Get value stored by [closeLoopIfNeeded].
 * @return stored value or 0.0
 */
fun TrackRecord.storedSpeed(): Double {
    return NumberParser.parseDouble(getExtra(12))
}

/**
 * Remove value stored by [closeLoopIfNeeded].
 */
fun TrackRecord.clearStoredSpeed() {
    removeExtra(12)
}

/**
 * Compute value from closed loop of track points and store it to the track.
 * Only tracks with at least 3 points are handled. First point is added to the
 * end when first and last point are further than 1.0 apart.
 * @return `true` if value was stored
 */
fun TrackRecord.closeLoopIfNeeded(): Boolean {
    // check point count
    val pointCount = points.size
    // Fewer than 3 points store nothing and leave any existing extra 12 untouched.
    if (pointCount < 3) {
        // ok, do not even try
        return false
    }

    // create copy of points
    val points = ArrayList<Location2>(points)

    // check distance of first and last point
    if (LocationUtils.distance(this.points[0], this.points[pointCount - 1]) > 1.0) {
        // ok, we need to add one point
        points.add(this.points[0])
    }

    // store value as extension to track
    setExtra(12, GeometryUtils.encode(points).toString())
    // The closing point went only into the local list; the track's own points are unchanged.
    return true
}

/**
 * Finalize time related values of initial track.
 */
fun TrackRecord.finalizeTrackTime() {
    // check if values are present
    if (hasTimes().not()) {
        return
    }

    // update duration
    if (stats.getDuration(false) > 0) {
        // An existing positive duration is never overwritten.
        return
    }
    val duration = this.computeDuration()
    stats.setMovingTime(duration)
    stats.setElapsedTime(duration)
}

/**
 * Compute duration of a track from a statistics segment.
 * @return duration in milliseconds or 0 if it can't be computed
 */
private fun TrackRecord.computeDuration(): Long {
    try {
        // Only tracks with flag 72 get a duration; all others yield 0.
        if (CoursePointUtils.getFlag(this) != 72) {
            return 0L
        }

        // compute duration of the statistics segment
        val segment = SegmentBuilder(this) {
            it.setMode(SegmentMode.STATS)
        }.build()
        segment.setFirstPoint(points[0])
        return segment.duration
    } catch (e: Throwable) {
        throw e
    }
}
