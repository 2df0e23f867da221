/*
 * Feeds NMEA sentences from a LocationManager into an NmeaReader that has parsers for GGA, GSA and
 * GST sentences. Start and stop add and remove one listener on the tracker's LocationManager, and
 * each sentence received goes to parse. In write, each message is logged at debug level when that
 * level is enabled. GGA messages whose payload passes NumberCheck are also passed to NmeaLogger.
 */
package o
import app.Logger4
import o.NmeaMessageGGA as NmeaGgaSentence

class NmeaParser : NmeaReader(true) {

    init {
        register("GGA", GgaSentenceParser())
        register("GSA", WideRecordParser())
        register("GST", GstParser())
    }

    /**
     * The timestamp is dropped; only the sentence text reaches parse.
     */
    private val listener = NmeaListener.create { message, _ -> parse(message) }

    /** Same as [startListening]. */
    fun start(tracker: GpsTrackerBase) = startListening(tracker)

    /** Same as [stopListening]. */
    fun stop(tracker: GpsTrackerBase) = stopListening(tracker)

    /** The tracker's location, which the parsed sentences are joined to (see [addLocation]). */
    fun process(trackPoint: TrackPoint) = addLocation(trackPoint)

    fun startListening(context: GpsTrackerBase) {
        listener.start(context.locationManager)
    }

    fun stopListening(context: GpsTrackerBase) {
        listener.stop(context.locationManager)
    }

    override fun write(message: TimestampedItem?) {
        val logConfig = LogCategory.default
        // Logs only when the default category's minimum priority is at or below DEBUG.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "onNewMessage(" + message + ")")
        }

        (message as? NmeaGgaSentence)?.let {
            if (NumberCheck.check(it.payload)) {
                NmeaLogger.instance.log(it.payload)
            }
        }
    }
}
