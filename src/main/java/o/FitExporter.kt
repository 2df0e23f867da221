/*
 * Turns one track into a run of records sent to an EC encoder that writes to a file in the app's
 * TEMP directory. addTrack filters, copies and converts the track before passing it to
 * FitFileWriter.addTrack. encodeTrack writes the records in a fixed order: opening records, a
 * branch chosen by exportType, a summary, course points, then one record per point with timer
 * start and stop records around pauses, and a closing stop record. After that it finishes the
 * encoder. The per-point callbacks are empty, so every record comes from encodeTrack.
 */
package o

import com.garmin.fit.FitRuntimeException
import java.io.File
import java.util.Date
import kotlin.math.abs
import app.Logger4

/**
 * output, fileName and append go straight to FitFileWriter in binary mode. Only exportType is
 * kept, and it picks the branches in encodeTrack.
 */
class FitExporter(
    output: FitOutput,
    fileName: String,
    private val exportType: FitExportOptions.ExportType,
    append: Boolean
) :
    FitFileWriter(output, fileName, FitFileWriter.Mode.BINARY, false, append) {

    /**
     * Same fileName as the parent writer, but placed in the TEMP directory. The encoder writes
     * here and close hands it to FileUtils2.write.
     */
    private val outputFile: File
    /**
     * Shared by encodeTrack and the companion's trackStart, which reaches this private field
     * through its exporter argument.
     */
    private val encoder: EC

    init {
        outputFile = File(AppDirectories.getDirectory(AppDirectories.Kind.TEMP), fileName)
        // outputFile must be assigned first because the encoder is built on it.
        encoder = EC(outputFile, EH.CustomActionResultReceiver.V2_0)
    }

    override fun addTrack(name: String, description: String, track: TrackRecord) {
        // The TRACK_WITH_NAVIGATION filter shapes what the parent receives; encodeTrack later
        // filters again with ALL_TRACKS.
        var filtered: TrackRecord = TrackFilter.filter(track, TrackFilterOptions.FilterMode.TRACK_WITH_NAVIGATION)
        // Work on a copy when the filter handed back the original track
        if (filtered == track) {
            // The !! throws a NullPointerException if the track has no copy.
            filtered = track.copy!! as TrackRecord
        }
        // Conversion runs before the parent call, so the parent only ever sees the processed
        // track.
        FitConversions.process(filtered)
        super.addTrack(name, description, filtered)
    }

    override fun encodeTrack(name: String, description: String, track: TrackRecord) {
        // The when has no else, so a new ExportType value must be added here or this stops
        // compiling.
        encoder.read(Ez().apply {
            `MediaBrowserCompat$CustomActionResultReceiver`(1)
            write(
                when (exportType) {
                    FitExportOptions.ExportType.ACTIVITY -> EB.ACTIVITY
                    FitExportOptions.ExportType.COURSE -> EB.COURSE
                }
            )
            read(1001)
            RemoteActionCompatParcelizer(1701L)
            IconCompatParcelizer(track.hashCode())
            // Stamped with the current clock and, above, the track's hashCode, so two exports of
            // the same track differ here.
            read(DU(Date()))
        })

        encoder.read(DS().apply {
            val md5BuildString =
                byteArrayOf(1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144.toByte(), 233.toByte(), 121, 98, 219.toByte())
            // Copies the fixed 16-byte table into the record one index at a time, 0 through 15.
            for (i in 0..15) {
                write(i, md5BuildString[i])
            }
            RemoteActionCompatParcelizer(0.toShort())
        })

        // ACTIVITY writes a DA and an Fx record from the summary; COURSE writes only a DL record
        // with the name and sport.
        if (exportType == FitExportOptions.ExportType.ACTIVITY) {
            encoder.read(DA().apply {
                IconCompatParcelizer(Ds.MANUAL)
                IconCompatParcelizer(1)
                write(DU(Date(track.summary.startTime())))
                read(track.summary.startTime())
            })

            encoder.read(Fx().apply {
                write(DU(Date(track.summary.startTime())))
                IconCompatParcelizer(DU(Date(track.summary.startTime())))

                // Start Points
                val firstPoint = track.points.first()
                // points.first() throws NoSuchElementException on a track with no points.
                RemoteActionCompatParcelizer(FitConversions.toSemicircles(firstPoint.latitude))
                read(FitConversions.toSemicircles(firstPoint.longitude))
                IconCompatParcelizer(FitConversions.toSport(track.sport))
                IconCompatParcelizer(elapsedSeconds(track))
                `MediaBrowserCompat$MediaItem`(movingSeconds(track))
                `MediaBrowserCompat$SearchResultReceiver`(totalTimerTime(track))
                write(track.summary.distance)
                `MediaBrowserCompat$CustomActionResultReceiver`(track.summary.averageSpeed(false))
                IconCompatParcelizer(track.summary.calories.toInt())

                // Ensure this is a positive value.
                `MediaBrowserCompat$CustomActionResultReceiver`(abs(track.summary.avgHeartRate.toInt()))
                read(track.summary.ascent)
                RemoteActionCompatParcelizer(track.summary.descent)
            })
        } else if (exportType == FitExportOptions.ExportType.COURSE) {
            encoder.read(DL().apply {
                read(name)
                write(FitConversions.toSport(track.sport))
            })
        }

        // Distances and the point loop below both index into this filtered track, not into
        // track.points.
        val waypointsTrack = TrackFilter.filter(track, TrackFilterOptions.FilterMode.ALL_TRACKS)

        // Cumulative distance from the first point up to each point.
        val distances = DoubleArray(waypointsTrack.size)
        distances.fill(0.0)
        // Running sum. For example, legs of 100 m and 50 m give [0, 100, 150]. An empty track
        // gives an empty array and the loop does not run.
        for (i in 1 until waypointsTrack.size) {
            distances[i] = distances[i - 1] + PointUtils.distance(
                waypointsTrack.points[i - 1],
                waypointsTrack.points[i]
            )
        }

        // The trackStart summary goes out before the first timer start event.
        trackStart(this, track)

        // Timer start event.
        encoder.read(Eg().apply {
            read(Ef.TIMER)
            write(El.START)
            read(0.toShort())
            write(DU(Date(track.summary.startTime())))
        })

        // Write all waypoints with distance and timestamp provided.
        for (i in track.waypoints.indices) {
            val waypoint: ProfileRecord = track.waypoints[i]

            // Get Index
            val index = CoursePointUtils.indexOf(waypoint)
            if (index < 0) {
                val logger = LogCategory.default
                // Logs only when the default category's minimum priority is at or below DEBUG.
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "Waypoint without valid index, skipping"
                    )
                }
                continue
            }

            // Without recorded times, entries are spaced one second apart.
            var timestamp: DU
            // The fallback is spaced by the loop position i, and skipped waypoints still use up a
            // slot. For example, if i is 2 the time is the base plus 2000 ms.
            if (track.summary.totalTime() != 0L) {
                timestamp = DU(Date(waypoint.readCoordinate()))
            } else {
                timestamp = DU(Date(631065600000L + 1000 * i))
            }

            // Calculate Distance.
            val pointDistance = distances[index]

            encoder.read(DQ().apply {
                RemoteActionCompatParcelizer(FitConversions.toWaypointType(waypoint))
                RemoteActionCompatParcelizer(waypoint.name)
                read(FitConversions.toSemicircles(waypoint.location.latitude))
                `MediaBrowserCompat$CustomActionResultReceiver`(FitConversions.toSemicircles(waypoint.location.longitude))
                RemoteActionCompatParcelizer(pointDistance.toFloat())
                IconCompatParcelizer(timestamp)
            })
        }

        // Create Each Point and Write to the Encoder to a Encoded Datapoint.
        for (i in 0 until waypointsTrack.size) {
            val point = waypointsTrack.points[i]

            // Restart the timer after a pause.
            if (track.pauseIndices.contains(i - 1)) {
                encoder.read(Eg().apply {
                    read(Ef.TIMER)
                    write(El.START)
                    read(0.toShort())
                    write(DU(Date(point.readCoordinate())))
                })
            }
            val timestamp: DU
            if (track.summary.totalTime() != 0L) {
                timestamp = DU(Date(point.readCoordinate()))
            } else {
                timestamp = DU(Date(631065600000L + 1000 * i))
            }

            // Calculate distance.
            val pointDistance = distances[i]
            encoder.read(Fp().apply {
                `MediaBrowserCompat$CustomActionResultReceiver`(FitConversions.toSemicircles(point.latitude))
                write(FitConversions.toSemicircles(point.longitude))
                write(pointDistance.toFloat())
                `MediaBrowserCompat$CustomActionResultReceiver`(timestamp)

                // Optional values are set only when the point has them; the rest of the record
                // keeps whatever Fp starts with.
                if (point.hasAltitude()) {
                    IconCompatParcelizer(point.altitude.toFloat())
                }
                if (point.hasSpeed()) {
                    `MediaBrowserCompat$CustomActionResultReceiver`(point.speed)
                }
                if (point.hasCadence()) {
                    `MediaBrowserCompat$CustomActionResultReceiver`(point.cadence)
                }
                if (point.hasHeartRate()) {
                    write(point.heartRate)
                }
                if (point.hasPower()) {
                    read(point.power.toInt())
                }
                if (point.hasTemperature()) {
                    // Temperature is truncated to Int, then narrowed to Byte, so values outside
                    // -128..127 wrap around.
                    IconCompatParcelizer(point.temperature.toInt().toByte())
                }
            })

            // Stop the timer at a pause.
            if (track.pauseIndices.contains(i)) {
                encoder.read(Eg().apply {
                    read(Ef.TIMER)
                    write(El.STOP)
                    read(0.toShort())
                    write(DU(Date(point.readCoordinate())))
                })
            }
        }

        // Track End
        encoder.read(Eg().apply {
            read(Ef.TIMER)
            write(El.STOP_DISABLE_ALL)
            read(0.toShort())
            write(DU(Date(track.summary.endTime())))
        })
        // On FitRuntimeException the error is printed and the exception is rethrown.
        try {
            encoder.write()
        } catch (e: FitRuntimeException) {
            System.err.println("Error closing encode.")
            throw e
        }
        println("Encoded FIT file " + "ExampleActivity.fit" + ".")
    }

    /**
     * Passes outputFile and openStream() to FileUtils2.write; encodeTrack must already have
     * written to the encoder for the file to hold records.
     */
    override fun close() {
        FileUtils2.write(outputFile, openStream())
    }

    /**
     * Intentionally empty: all records are built in one pass inside encodeTrack.
     */
    override fun onTrackStart() {}
    override fun onPoint(point: Location2) {}
    override fun onPointAt(index: Int, point: Location2) {}
    override fun onWaypoint(waypoint: ProfileRecord?) {}
    override fun onTrackEnd() {}

    companion object {
        /**
         * Last point's time minus the first's, in ms, divided by 1000. Points at 1,000 and 601,000
         * give 600 s. With fewer than two points it returns 0.
         */
        private fun elapsedSeconds(track: TrackRecord): Float {
            if (track.points.size < 2) {
                return 0F
            }
            return (track.points.last().readCoordinate() - track.points.first()
                .readCoordinate()) / 1000.0f
        }

        private fun movingSeconds(track: TrackRecord): Float {
            // Elapsed time minus the gap following each pause.
            var totalMovingMs = elapsedSeconds(track) * 1000.0f
            // Only indices below size - 1 are subtracted. Example: 600 s elapsed and a pause at 4,
            // where points 4 and 5 are 120 s apart, gives 480 s.
            for (i in track.pauseIndices) {
                if (i < track.size - 1) {
                    totalMovingMs -= (track.points[i + 1].readCoordinate() - track.points[i].readCoordinate()).toFloat()
                }
            }
            // Divides by the Double 1000.0 and converts back to Float.
            return (totalMovingMs / 1000.0).toFloat()
        }

        private fun totalTimerTime(track: TrackRecord): Float {
            // Timer time is taken from the summary in ms. For example, 90,500 becomes 90.5.
            return track.summary.timerTime / 1000.0f
        }

        // Summary of the whole track, from its first to its last point.
        private fun trackStart(exporter: FitExporter, track: TrackRecord) {
            // first() and last() both throw on a track with no points, and this runs before any
            // point record is written.
            val encoder = exporter.encoder
            encoder.read(EP().apply {
                write(DU(Date(track.summary.startTime())))
                `MediaBrowserCompat$CustomActionResultReceiver`(DU(Date(track.summary.startTime())))

                // Start Points
                val firstPoint = track.points.first()
                IconCompatParcelizer(FitConversions.toSemicircles(firstPoint.latitude))
                write(FitConversions.toSemicircles(firstPoint.longitude))

                // End Points.
                val lastPoint = track.points.last()
                `MediaBrowserCompat$CustomActionResultReceiver`(FitConversions.toSemicircles(lastPoint.latitude))
                read(FitConversions.toSemicircles(lastPoint.longitude))
                RemoteActionCompatParcelizer(elapsedSeconds(track))
                // Recomputes the same elapsed and moving values that the ACTIVITY branch wrote, so
                // both records agree.
                MediaDescriptionCompat(movingSeconds(track))
                `MediaBrowserCompat$MediaItem`(totalTimerTime(track))
                write(track.summary.distance)
                read(track.summary.averageSpeed(false))
                RemoteActionCompatParcelizer(track.summary.calories.toInt())

                // Ensure this is a positive value.
                MediaMetadataCompat(abs(track.summary.avgHeartRate.toInt()))
                `MediaBrowserCompat$CustomActionResultReceiver`(track.summary.ascent)
                IconCompatParcelizer(track.summary.descent)
            })
        }
    }
}
