/*
 * Reads an activity file from a FileSource with a decoder, builds a Track from the decoded
 * messages and hands it to the ParseCallback. read registers one MessageHandler with an
 * EventRouter under each listener interface it implements, so the router delivers each decoded
 * message to the matching onMessage overload. Message types that no listener takes go to the
 * unhandled handler, which only logs them. Records with a position become track points at once,
 * while records without a position and stop-event times are held in the handler's lists. Once the
 * stream is consumed, finish applies those lists to the track, and only then is the track passed
 * on.
 */
package o

import java.io.BufferedInputStream
import java.io.FileInputStream
import java.util.ArrayList
import app.Logger4

class FitFileParser : FileParser() {

    /**
     * Ignores the string and only completes the sink.
     */
    override fun onMessage(sink: ResultExtras.ResultSink, s: String) {
        sink.complete()
    }

    /**
     * Runs synchronously: decoding, finishing and the callback all happen before returning, and
     * the result is always null.
     */
    override fun read(feature: FileSource, count: ParseCallback): String? {
        val handler = MessageHandler()
        val router = EventRouter()
        // One handler object is registered under every interface, so all message kinds update the
        // same state: the track, the stop times and the pending records.
        router.register(handler as SessionListener)
        router.register(handler as EventStopListener)
        router.register(handler as RecordListener)
        router.register(handler as DeviceListener)
        router.register(handler as DeveloperListener)
        router.register(handler as LapListener)
        router.register(handler as SegmentListener)
        router.register(handler as HrvListener)
        router.register(handler as DeviceInfoListener)
        router.register(handler as RecordMessageListener)

        val decoder = Decoder()
        decoder.setUnhandledHandler { message ->
            val name = message.name()
            // Messages named hrv or record are not logged here; all others are logged with their
            // fields when the default category allows debug output.
            if (name != "hrv" && name != "record") {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "  unhandled message: ${message.name()}, fields: ${message.fields()}"
                    )
                }
            }
        }
        // The stream is buffered with 8192 bytes and closed by use even if decoding throws; in
        // that case the exception leaves read before finish or the callback runs.
        BufferedInputStream(FileInputStream(feature.path()), 8192).use { input ->
            decoder.read(input, router as EventListener)
        }

        // finish must run after the whole file is decoded, since it needs every stop time and
        // every record that had no position.
        handler.finish()
        count.onParsed(handler.track, feature)

        return null
    }

    /**
     * Keeps state across callbacks: the track and its builder, the stop-event times, and the
     * records without a position that wait for finish.
     */
    private class MessageHandler : SessionListener,
        EventStopListener,
        RecordListener,
        DeviceListener,
        DeveloperListener,
        LapListener,
        SegmentListener,
        HrvListener,
        DeviceInfoListener,
        RecordMessageListener {

        val track: Track = FileParser.newTrack()
        private val builder = TrackBuilder(track)
        /**
         * Stop-event times in milliseconds, kept in the order they arrive.
         */
        private val stopTimes = ArrayList<Long>()
        private val pendingRecords = ArrayList<Message>()

        override fun onMessage(message: SportMessage) {
            printReadMsg(message)
            // Sport and session messages both set the activity type, so whichever is decoded last
            // wins.
            track.setName(message.name())
            track.setActivityType(FitConverter.toActivityType(message.sport()))
        }

        override fun onMessage(message: CoursePointMessage) {
            printReadMsg(message)
            val waypoint = Waypoint()
            waypoint.setName(message.name())
            waypoint.setTime(message.timestamp().toDate().getTime())
            val location = TrackPoint()
            location.setLatitude(FitConverter.toDegrees(message.positionLat()))
            location.setLongitude(FitConverter.toDegrees(message.positionLong()))
            waypoint.setLocation(location)
            FitConverter.applyType(message.type(), waypoint)
            builder.addWaypoint(waypoint, false)
        }

        override fun onMessage(message: LapMessage) {
            printReadMsg(message)
        }

        override fun onMessage(message: DeviceInfoMessage) {
            // Only this exact product name sets the track's source; every other device leaves the
            // source unchanged.
            if (message.productName() == "ELEMNT BOLT") {
                TrackFlags.setSource(track, 2)
            }
        }

        override fun onMessage(message: EventMessage) {
            if (message.eventType() == EventType.STOP) {
                stopTimes.add(message.timestamp().toDate().getTime())
            }
        }

        override fun onMessage(message: FileIdMessage) {
            printReadMsg(message)
        }

        override fun onMessage(message: ActivityMessage) {
            printReadMsg(message)
        }

        override fun onMessage(message: RecordMessage) {
            // Only records that have both position fields become points. Fields 0 and 1 are the
            // ones the logging pairs with latitude and longitude. The timestamp is read without a
            // field check.
            if (message.hasField(0) && message.hasField(1)) {
                val point = TrackPoint()
                point.setTimestamp(message.timestamp().toDate().getTime())
                point.setLatitude(FitConverter.toDegrees(message.positionLat()))
                point.setLongitude(FitConverter.toDegrees(message.positionLong()))
                applyFields(point, message)
                builder.addPoint(point)
                return
            }
            // records without a position are matched to existing points in finish()
            pendingRecords.add(message)
        }

        override fun onMessage(message: SessionMessage) {
            printReadMsg(message)
            track.setActivityType(FitConverter.toActivityType(message.sport()))
        }

        override fun onMessage(message: HrvMessage) {
            // HRV messages are accepted but not used
        }

        fun finish() {
            for (ew in pendingRecords) {
                if (ew is RecordMessage) {
                    // Matches on exact millisecond equality and uses the first point with that
                    // time; a record with no matching point is dropped.
                    val point = track.points().firstOrNull { it.timestamp() == ew.timestamp().toDate().getTime() }
                    point?.let { applyFields(it, ew) }
                }
            }

            // For each stop time, removes through the builder the point just before the first
            // point that is later than the stop, provided the track's first point is at or before
            // the stop. Example: with points at 10, 20 and 30 and a stop at 25, i=1 finds 20 not
            // after 25, then i=2 finds 30 after it, so index 1 (time 20) is removed.
            if (stopTimes.size > 0) {
                for (l in stopTimes) {
                    // The size is read once per stop time, before any removal for that stop.
                    val size = track.points().size
                    var firstPoint: TrackPoint? = null
                    var i = 0
                    while (i < size) {
                        if (i == 0) {
                            firstPoint = track.points()[0]
                            i++
                            continue
                        }
                        val currentPoint = track.points()[i]
                        if (firstPoint!!.timestamp() <= l && currentPoint.timestamp() > l) {
                            builder.remove(i - 1)
                            break
                        }
                        i++
                    }
                }
            }

            // The track is completed before the builder is flushed.
            FitConverter.completeTrack(track)
            builder.flush()
        }

        /**
         * Copies only the fields the record carries and leaves the point's other values as they
         * were; altitude is widened to Double, power is narrowed to Int and temperature to Byte.
         */
        private fun applyFields(point: TrackPoint, message: Message) {
            if (message is RecordMessage) {
                if (message.hasField(2)) {
                    point.setAltitude(message.altitude().toDouble())
                }
                if (message.hasField(6)) {
                    point.setSpeed(message.speed())
                }
                if (message.hasField(4)) {
                    point.setCadence(message.cadence())
                }
                if (message.hasField(3)) {
                    point.setHeartRate(message.heartRate())
                }
                if (message.hasField(7)) {
                    point.setPower(message.power().toInt())
                }
                if (message.hasField(13)) {
                    point.setTemperature(message.temperature().toByte())
                }
            }
        }
    }

    companion object {
        /**
         * Does nothing unless debug settings are enabled. Otherwise it logs the message and, for
         * records, each value or "-" when that field is absent.
         */
        private fun printReadMsg(message: Message) {
            if (!DebugSettings.isEnabled()) {
                return
            }
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), " printReadMsg: ${message.name()}, $message")
            }
            if (message is RecordMessage) {
                val recordLogger = LogCategory.default
                if (recordLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    val tag = LogFormatter.format(recordLogger, null)
                    // Here fields 0, 1, 253, 2, 6, 3, 4 and 13 guard latitude, longitude, time,
                    // altitude, speed, heart rate, cadence and temperature, matching the checks in
                    // applyFields.
                    val lon: Any = if (message.hasField(1)) FitConverter.toDegrees(message.positionLong()) else "-"
                    val lat: Any = if (message.hasField(0)) FitConverter.toDegrees(message.positionLat()) else "-"
                    Logger4.d(
                        null,
                        tag,
                        "  RecordMesg [lon: $lon, lat: $lat, " +
                            "time: ${if (message.hasField(253)) message.timestamp().toDate().getTime() else "-"}, " +
                            "alt: ${if (message.hasField(2)) message.altitude() else "-"}, " +
                            "speed: ${if (message.hasField(6)) message.speed() else "-"}, " +
                            "hrm: ${if (message.hasField(3)) message.heartRate() else "-"}, " +
                            "cad: ${if (message.hasField(4)) message.cadence() else "-"}, " +
                            "temp: ${if (message.hasField(13)) message.temperature() else "-"}]"
                    )
                }
            }
        }
    }
}
