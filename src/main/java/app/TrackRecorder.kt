package app

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Class for processing data of a recorded track.
 */
class TrackRecorder(private val hints: RecordingContext, private val track: Track) {
    /**
     * Starts at 0, so the first time more than 5 points are buffered, the 60 s condition already
     * holds and they are written.
     */
    private var lastWriteTime = 0L
    var lastAddedTime: Long = 0
        private set
    private val recording = TrackRecording(track)

    /**
     * Locations waiting to be written into the file.
     */
    private val pending: ArrayList<GpsLocation> = ArrayList()

    /**
     * File where are stored all basic locations.
     */
    private val trackFile: File

    /**
     * File with stored track data.
     */
    private val locationsFile: File

    /**
     * Path to file with waypoints.
     */
    private val waypointsFile: File

    init {
        TrackSetup.prepare(recording.track(), StyleDefaults.shared.trackStyle())

        val store = RecordingStore.current
        trackFile = store.trackFile()
        locationsFile = store.locationsFile()
        waypointsFile = store.waypointsFile()

        // try to load previous locations from file system
        if (store.hasStoredData()) {
            val bs: ByteArray?
            // process stored track data
            bs = FileHelper.readFile(locationsFile)
            if (bs != null) {
                track.readData(bs)
            }
            track.setPoints(readLocations(trackFile))

            // A waypoint file that fails to decode is only logged, and the loaded points are kept.
            // An empty file is skipped.
            try {
                FileHelper.readFile(waypointsFile)?.let {
                    if (it.size > 0) {
                        recording.restoreWaypoint(
                            Persistable.fromBytes(
                                Waypoint::class.java, it))
                    }
                }
            } catch (e: Exception) {
                LogCategory.default.let {
                    if (it.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(it, null), "problem with decoding waypoints!")
                    }
                }
            }

            if (track.pointsCount() > 0) {
                track.setStartTime(track.getPoint(0).time)
            }
            recording.onDataLoaded()
        } else {
            // With no stored data, leftover files are removed so the new recording starts empty.
            deleteFiles()

            // A new track gets a fixed id and a fresh date-time name, and its extra data is cleared.
            track.setId(999899899L)

            // set default name to current date time
            track.setName(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date()))
            track.setExtraData(null)
        }

        track.setEnabled(true)
    }

    /**
     * Process given location as track point.
     *
     * @param loc          location to process
     * @param isFromGps    if is location from GPS
     * @return `true` if was successfully processed, `false` otherwise
     */
    fun addLocation(loc: GpsLocation, isFromGps: Boolean): Boolean {
        // if recording is not active, do nothing
        if (!RecordingManager.isRunning || RecordingManager.isPaused) {
            return false
        }

        // Serializes point addition. A string literal is interned, so any other code locking the
        // same literal shares this lock.
        synchronized("TrackRecordingService") {
            // discard locations not from GPS while only few were received and auto-off is disabled
            if (!isFromGps && GpsMonitor.current.receivedCount() <= 10 &&
                    !AutoOffSettings.instance.autoOff.isEnabled()) {
                val it = LogCategory.default
                if (it.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(it, null), "addLocation($loc, $isFromGps), discarded, received: ${GpsMonitor.current.receivedCount()}, autoOff: ${AutoOffSettings.instance.autoOff.isEnabled()}")
                }
                return false
            }

            // check validity of hdop
            if (loc.hasHdop() && loc.hdop() > 10.0f) {
                val it = LogCategory.default
                if (it.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(it, null), "addLocation($loc, $isFromGps), too high HDOP ${loc.hdop()}, ignoring")
                }
                return false
            }

            // check validity of vdop
            if (loc.hasVdop() && loc.vdop() > 10.0f) {
                val it = LogCategory.default
                if (it.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(it, null), "addLocation($loc, $isFromGps), too high VDOP ${loc.vdop()}, ignoring")
                }
                return false
            }
            // Set before the provider, time and distance checks, so it also records points that
            // are rejected below. For example, a fix taken 2000 ms ago stores 2000.
            lastAddedTime = System.currentTimeMillis() - loc.time

            // check provider source
            var rs = RecordingManager.settings()
            if (GpsMonitor.current.useDefaultProfile()) {
                // use settings loaded from the profile, with reset limits
                rs = ProfileRepository.instance.load(rs.id())!!.apply {
                    setMinSpeed(0f)
                    setSpeedCheck(false)
                }
            }
            // Provider "gps" is always accepted. "network" is accepted only when the settings
            // allow it, and any other provider is rejected.
            if (!TextHelper.isEqual(loc.provider, "gps") &&
                    (!TextHelper.isEqual(loc.provider, "network") || !rs.allowNetwork())) {
                val it = LogCategory.default
                if (it.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(it, null), "addLocation($loc, $isFromGps), attempt to add invalid point, wrong provider")
                }
                return false
            }

            // check time
            if (loc.time == 0L) {
                val it = LogCategory.default
                if (it.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(it, null), "addLocation($loc, $isFromGps), attempt to add invalid point, wrong time")
                }
                return false
            }

            // check previous point
            if (recording.track().pointsCount() > 0) {
                val lastPoint = recording.track().points().last()

                // check distance and time
                val defHorSpeed = loc.speed > 0.25f
                val distEnough = LocationHelper.distance(loc, lastPoint).toFloat() >=
                        rs.minDistance()
                // Milliseconds become seconds before comparing with minTime. For example, points
                // 4500 ms apart give 4.5.
                val timeEnough = ((loc.time -
                        lastPoint.time).toDouble() / 1000.0) >=
                        rs.minTime()
                // Mode 0 needs both distance and time, mode 1 needs either. Any other mode rejects
                // every point once the track has one.
                val usePoint = when (rs.conditionMode()) {
                    0 -> {
                        distEnough && timeEnough
                    }
                    1 -> {
                        distEnough || timeEnough
                    }
                    else -> {
                        false
                    }
                }

                // check variables
                if (!usePoint || loc.accuracy() > rs.maxAccuracy() ||
                        (rs.requireSpeed() && !defHorSpeed)) {
                    return false
                }
            }

            // apply settings to the recorded track
            recording.track().setActivity(rs.activity())

            // add point to in-memory list and store in file system
            if (recording.addPoint(loc, isFromGps)) {
                writeLocation(loc, false)
                RecordingStore.current.markChanged()

                if (Features.liveTracking) {
                    LiveUpdater.instance.refresh()
                }
                return true
            }
        }

        return false
    }

    /**
     * Add new waypoint.
     * @param waypoint waypoint to add
     */
    fun addWaypoint(waypoint: Waypoint?) {
        if (waypoint == null || !LocationHelper.isValid(waypoint.location())) {
            val it = LogCategory.default
            if (it.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(it, null), "addWaypoint($waypoint), invalid waypoint")
            }
            return
        }

        // add waypoint to the recorded track
        recording.addWaypoint(waypoint, false)
        TrackEvents.onChanged(recording.track())

        // store into the file
        FileHelper.writeFile(
            Persistable.toBytes(RecordingContext.current.waypoints())!!, waypointsFile)
    }

    /**
     * Reset recorded data and store current track data into the file.
     */
    fun restart() {
        recording.reset()

        // The buffered points and the points file are discarded, and the track data file is rewritten.
        pending.clear()
        FileHelper.deleteFile(trackFile)
        FileHelper.writeFile(RecordingContext.current.trackData(), locationsFile)
    }

    /**
     * Store all buffered locations.
     *
     * @return `true` if file with locations contains any data
     */
    fun storeAll(): Boolean {
        // write buffered locations into file
        writeLocation(null, true)

        // Reports on the file as a whole, so points stored by earlier flushes count even if this
        // flush failed.
        return (trackFile.exists() && trackFile.length() > 0)
    }

    /**
     * Read all locations from given file.
     *
     * @param origin source file to read
     * @return list of all read locations
     */
    private fun readLocations(origin: File): List<GpsLocation> {
        val list = ArrayList<GpsLocation>()

        try {
            val bs = FileHelper.readFile(origin)
            if (bs != null && bs.isNotEmpty()) {
                val reader = DataReader(bs)
                // Reads records until the reader runs past the data. The out-of-bounds exception
                // marks the end, and the points read so far are returned.
                while (true) {
                    list.add(Persistable.fromReader(GpsLocation::class.java, reader))
                }
            }
        } catch (t: ArrayIndexOutOfBoundsException) {
            // algorithm normally ends with this error
        } catch (e: Exception) {
            LogCategory.default.let {
                if (it.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(it, null), "readLocations($origin)")
                }
            }
        }

        return list
    }

    /**
     * Write location into the storage
     *
     * @param loc location to write
     * @param forceWorkWithFile if is force work with file
     */
    private fun writeLocation(loc: GpsLocation?, forceWorkWithFile: Boolean) {
        // in memory caching
        if (loc != null) {
            pending.add(loc)
        }
        val ct = System.currentTimeMillis()

        // check if it's time to write location in to file
        if (pending.size > 30 || (pending.size > 5 && ct - lastWriteTime > 60000) || forceWorkWithFile) {
            // check number of locations
            if (pending.size == 0) {
                // A forced flush with nothing buffered writes nothing and leaves lastWriteTime
                // unchanged.
                return
            }

            // if we are here, we have locations to store
            try {
                val writer = DataWriter()

                // create one array with all locations
                for (item in pending) {
                    item.writeTo(writer)
                }

                // clear array
                val data = writer.toByteArray()
                // The buffer is emptied only after the file write, so if the write throws, these
                // points are written again by a later flush.

                // write data into the file
                FileHelper.writeFile(data, trackFile, true)
                pending.clear()
                // Updated only after a successful write, so after a failure the 60 s condition
                // keeps holding.
                lastWriteTime = System.currentTimeMillis()
            } catch (e: Exception) {
                val it = LogCategory.default
                if (it.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(it, null), "writeLocation($loc, $forceWorkWithFile)")
                }
            }
        }
    }

    fun deleteFiles() {
        // clear all track related files
        FileHelper.deleteFile(trackFile)
        FileHelper.deleteFile(locationsFile)
        FileHelper.deleteFile(waypointsFile)
    }
}
