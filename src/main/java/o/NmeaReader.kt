package o

import java.util.Hashtable
import java.util.StringTokenizer
import app.Logger4
import o.NmeaMessageGSA as GsaMessage
import o.NmeaMessageGSV as GsvMessage

abstract class NmeaReader(
    /**
     * If TRUE, keep a record of the full NMEA sentences received
     */
    private val allowRecordNmea: Boolean
) {
    /**
     * Holds sentence fragments or null
     */
    private var partial: String? = null

    /**
     * Each supported sentence has its own decoder
     */
    private val parsers = HashMap<String, SentenceParser<*>>()
    private val buffer = SentenceBuffer()
    
    /**
     * Satellites in view, grouped by GNSS system
     */
    private var trackers: Hashtable<SnrTracker.SatelliteSystem, SatelliteTracker> = Hashtable()

    /**
     * Map for active satellites, grouped by GNSS system
     */
    private var snrs: Hashtable<SnrTracker.SatelliteSystem, IntArrayList> = Hashtable()

    /**
     * Stream NMEA data into the parser
     */
    fun read(nmea: String) {
        // Blank input is ignored and never reaches the NMEA log.
        if (!StringUtils.hasText(nmea)) {
            return
        }
        if (allowRecordNmea) NmeaLogger.read(nmea)
        // Tokens are split on whitespace, so each token is one sentence or a fragment of one.
        val tokenizer = StringTokenizer(nmea)
        while (tokenizer.hasMoreTokens()) {
            val s = tokenizer.nextToken()
            readSentence(s)
        }
    }

    /**
     * Synchronized because partial is carried from one call to the next.
     */
    private fun readSentence(input: String) = synchronized(this) {
        var s = input
        try {
            // a truncated sentence is kept and prefixed to the next token
            if (partial != null) {
                s = partial + s
                partial = null
            }
            val result = validateAndPrepareMessage(s)
            // A null first value with a blank second means the sentence was rejected, so it is
            // dropped.
            if (result.second.isNullOrBlank()) {
                val fields = result.first ?: return@synchronized
                // keep only the parsers whose key prefixes the sentence type: the id after its
                // '$' and two-letter talker ("GGA" of "$GPGGA")
                val snapshot = LinkedHashMap<String, SentenceParser<*>>()
                for (entry in parsers.entries) {
                    // Several parsers may match one sentence id, and each non-null result is
                    // dispatched.
                    if (fields[0].drop(3).startsWith(entry.key)) {
                        snapshot[entry.key] = entry.value
                    }
                }
                for (value in snapshot.values) {
                    value.parse(fields)?.let {
                        dispatch(it)
                    }
                }
            } else {
                partial = result.second
            }
        } catch (e: Exception) {
            // The failing sentence is dropped here, because partial was already cleared above.
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(category, null), "readSentence($s)")
            }
        }
    }

    /** Same as [addParser]. */
    fun register(key: String, p: SentenceParser<*>) = addParser(key, p)

    /** Same as [read]. */
    fun parse(nmea: String) = read(nmea)

    fun addParser(key: String, p: SentenceParser<*>) {
        parsers.remove(key)
        parsers.put(key, p)
    }

    private fun dispatch(message: TimestampedItem) {
        if (message is GsaMessage) {
            // These are stored before any GSV handling, so the tracker for the same key can pair
            // SNRs with active PRNs.
            snrs.put(message.key(), message.prns())
        } else if (message is GsvMessage) {
            handleGsv(message)
        }
        buffer.read(message)
        write(message)
    }

    /** The application's context, null while the application has not started. */
    private fun app(): android.content.Context? = if (AppContext.isReady()) AppContext.context else null

    fun addLocation(location: Location2) {
        buffer.write(location)
    }

    /**
     * Check for paired GPGSA and GPGSV messages
     */
    private fun handleGsv(gsv: GsvMessage) {
        var tracker = trackers[gsv.key()]
        if (tracker == null) {
            tracker = SatelliteTracker(gsv.key())
            trackers[gsv.key()] = tracker
        }
        tracker.update(gsv, snrs[gsv.key()])
        // Satellites from every system are published only after the last message of a GSV group.
        if (gsv.messageNumber() == gsv.totalMessages() && app() != null) {
            val list = ArrayList<GnssSatellite>()
            for (st in trackers.values) {
                list.addAll(st.satellites())
            }
            read(list)
        }
    }

    abstract fun write(message: TimestampedItem?)
    open fun read(list: List<GnssSatellite>) {}

    companion object {
        /**
         * Returns the comma separated fields of a complete sentence with a valid checksum,
         * or the input itself as the second value when it is still incomplete
         */
        fun validateAndPrepareMessage(s: String): Pair<Array<String>?, String?> {
            val star = s.indexOf('*')
            // With no star, or fewer than two checksum characters after it, the input is
            // incomplete and is returned whole so it prefixes the next token.
            if (star == -1 || star >= s.length - 2) {
                return Pair(null, s)
            }
            val start = s.lastIndexOf('$') // in case loss of sync.. start not necessarily at index 0
            if (start == -1) {
                return Pair(null, null) //complete garbage
            }
            var sub = if (start != 0) s.substring(start) else s
            val currentStar = sub.indexOf('*')
            // This is the checksum text after the star, and it is compared case-insensitively
            // below.
            val source = sub.substring(currentStar + 1)
            sub = sub.substring(0, currentStar)
            val cs = CoordinateFormatter.hexChecksum(sub)
            if (!cs.equals(source, ignoreCase = true)) {
                val category = LogCategory.default
                if (category.minPriority.priority <= LogLevel.WARN.priority)
                    Logger4.w(
                        null,
                        LogFormatter.format(category, null),
                        "validateAndPrepareMessage($s), incorrect checksum:$source vs $cs"
                    )
                return Pair(null, null)
            }
            val assembly = StringSplitter.split(sub, ',')
            // A sentence needs at least its id and one field.
            if (assembly.size < 2) {
                val category = LogCategory.default
                if (category.minPriority.priority <= LogLevel.WARN.priority)
                    Logger4.w(
                        null,
                        LogFormatter.format(category, null),
                        "validateAndPrepareMessage($s), incorrect params: $assembly"
                    )
                return Pair(null, null)
            }
            return Pair(assembly.toTypedArray(), null)
        }
    }
}
