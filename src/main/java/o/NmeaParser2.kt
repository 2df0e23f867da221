/*
 * Turns batches of NMEA text into location fixes, satellite lists and saved waypoint records, all
 * reported to the Listener. parse splits the input on whitespace and passes each token to
 * addSentence. addSentence joins the token to any leftover partial text, asks NmeaReader.split for
 * a remainder and a field array, and dispatches on the first field's prefix. GGA, GSA and GST
 * messages go into the shared SentenceBuffer, while GGA and RMC fill the shared currentLocation.
 * emitLocation copies currentLocation, merges the buffered data into the copy, reports it and
 * starts a fresh one; GSV groups build per-key satellite trackers that are reported after the last
 * message of a group.
 */
package o

import android.location.LocationManager
import java.util.Hashtable
import java.util.StringTokenizer
import app.Logger4

class NmeaParser2(private val listener: Listener) {
    interface Listener {
        /**
         * Defaults to true; only consulted when an RMC status is neither A, D nor V, to decide
         * whether to fall back to LocationTracker's last location.
         */
        fun isEnabled() = true
        fun onFixChanged(isValid: Boolean)
        fun onLocation(location: Location2)
        fun onSatellites(satellites: List<GnssSatellite>)
        fun onTrack(track: ProfileRecord)
    }

    companion object

    /**
     * Starts at 0, so a first GGA with quality 0 reports nothing, while a first nonzero quality
     * reports onFixChanged(true).
     */
    private var lastFixQuality = 0
    /**
     * Text that split returned as incomplete; it is prepended to the next token so a sentence cut
     * across tokens or calls is rejoined.
     */
    private var pending: String? = null
    /**
     * Built up by GGA (position, altitude) and RMC (provider, speed, course); replaced after each
     * emit and after any parse exception.
     */
    private var currentLocation = Location2()
    /**
     * GSV trackers and GSA SNR lists share the same key, so handleGsv can pair a tracker with the
     * SNRs last seen for that key.
     */
    private val satelliteTrackers = Hashtable<SnrTracker.Key, SatelliteTracker>()
    private val snrTrackers = Hashtable<SnrTracker.Key, IntArrayList>()
    /**
     * Each parser is created on first use, so sentence types never received cost nothing.
     */
    private val ggaParser = lazy { GgaSentenceParser() }
    private val wideParser = lazy { WideRecordParser() }
    private val gstParser = lazy { GstParser() }
    private val compactParser = lazy { CompactRecordParser() }
    private val buffer = SentenceBuffer()

    fun parse(sentences: String) {
        // Input with no text or fewer than 10 characters is dropped without touching pending or
        // any state.
        if (!TextUtil.hasText(sentences) || sentences.length < 10) return
        val tokenizer = StringTokenizer(sentences)
        while (tokenizer.hasMoreTokens()) addSentence(tokenizer.nextToken())
    }

    /**
     * Locking on this serializes every change to pending, currentLocation and the tracker tables
     * across callers.
     */
    private fun addSentence(sentence: String) { synchronized(this) {
        var current = sentence
        try {
            pending?.let { current = it + current; pending = null }
            val partits = NmeaReader.split(current)
            // A non-blank remainder means the sentence is not complete yet; it is kept and nothing
            // is dispatched until more text arrives.
            if (!partits.first.isNullOrBlank()) { pending = partits.first; return }
            val record = partits.second ?: return
            when {
                record[0].startsWith("GGA") -> return handleGga(record)
                record[0].startsWith("GSA") -> return handleGsa(record)
                record[0].startsWith("GSV") -> return handleGsv(record)
                record[0].startsWith("RMC") -> return handleRmc(record)
                record[0].startsWith("PKWDWPL") -> return handlePkwdwpl(record)
            }
            // GST only feeds the buffer; its accuracy values reach a location when the next emit
            // merges the buffer.
            if (record[0].startsWith("GST")) gst().parse(record)?.let(buffer::add)
            if (record[0].startsWith("WPL")) return handleWpl(record)
        } catch (e: Exception) { ErrorReporter.report(e, "parseNmeaSentence($current)"); currentLocation = Location2() }
    } }

    private fun gga() = ggaParser.value
    private fun wide() = wideParser.value
    private fun gst() = gstParser.value
    private fun compact() = compactParser.value

    private fun handleGga(params: Array<String>) {
        // A GGA opens a new epoch: whatever the previous sentences built is emitted first, then
        // every satellite tracker is marked stale.
        emitLocation()
        satelliteTrackers.values.forEach { it.markStale(true) }

        gga().parse(params)?.let { msg ->
            buffer.add(msg)
            currentLocation.latitude = msg.latitude()
            currentLocation.longitude = msg.longitude()
            // Altitude is geoid-corrected only when both values are valid, e.g. 100 plus 47 gives
            // 147; an invalid altitude leaves the field untouched even with a valid geoid.
            if (NumberCheck.isValidNumber(msg.altitude())) {
                currentLocation.altitude = msg.altitude()
                if (NumberCheck.isValid(msg.geoid()))
                    currentLocation.altitude += msg.geoid()
            }
            if (NumberCheck.isValid(msg.geoid())) NmeaLogger.log(msg.geoid())
            if (msg.fixQuality() == 0) GpsFixTimer.instance().onFixLost()
            else GpsFixTimer.instance().onFixGained()
            // Reports only on a change of quality value, so 1 to 2 reports true again while
            // repeated 1s report nothing.
            if (msg.fixQuality() != lastFixQuality) {
                listener.onFixChanged(msg.fixQuality() != 0)
                lastFixQuality = msg.fixQuality()
            }
        }
    }

    private fun handleGsa(params: Array<String>) {
        wide().parse(params)?.let { msg ->
            buffer.add(msg)
            // The latest GSA replaces the SNR list for its key rather than adding to it.
            snrTrackers[msg.key()] = msg.snrs()
        }
    }

    private fun handleGsv(params: Array<String>) {
        compact().parse(params)?.let { msg ->
            val key = msg.talker()
            val tracker = satelliteTrackers.getOrPut(key) { SatelliteTracker(key) }
            // The SNR list may be null when no GSA has been seen yet for this key.
            tracker.update(msg, snrTrackers[key])
            // The merged list of every tracker's satellites is sent only on the last message of a
            // group and only while an active context exists.
            if (msg.msgNum() == msg.totalMsgs() && AppContext.activeContext() != null) {
                val satellites = ArrayList<GnssSatellite>()
                satelliteTrackers.values.forEach { satellites.addAll(it.satellites()) }
                listener.onSatellites(satellites)
            }
        }
    }

    private fun handleRmc(params: Array<String>) {
        currentLocation = when {
            // Status A or D marks the fix as GPS and V as network; any other status either swaps
            // in LocationTracker's last location or, when the listener is disabled, returns
            // without emitting.
            params[2][0] == 'A' || params[2][0] == 'D' -> currentLocation.apply { provider = LocationManager.GPS_PROVIDER }
            params[2][0] == 'V' -> currentLocation.apply { provider = LocationManager.NETWORK_PROVIDER }
            listener.isEnabled() -> LocationTracker.lastLocation().apply { provider = LocationManager.NETWORK_PROVIDER } // fallback
            else -> return // fallback not enabled
        }
        // Speed and course come from fields 7 and 8 and are applied only when those fields exist.
        if (params.size > 7) applySpeed(currentLocation, params[7])
        if (params.size > 8) applyCourse(currentLocation, params[8])
        emitLocation()
    }

    private fun handleWpl(params: Array<String>) {
        // Needs at least six fields: latitude and hemisphere in 1 and 2, longitude and hemisphere
        // in 3 and 4, name in 5.
        if (params.size > 5) {
            val location = Location2()
            location.latitude = CoordinateFormatter.parseLatitude(params[1], params[2])
            location.longitude = CoordinateFormatter.parseLongitude(params[3], params[4])
            // A position that is not complete is logged at debug level and produces no record.
            if (!PointUtils.isComplete(location)) {
                val category = LogCategory.default
                if (category.minPriority.priority <= LogLevel.DEBUG.priority) Logger4.d(null, LogFormatter.format(category, null), "parseWPL(${params.joinToString()}), invalid parameters")
                return
            }
            val track = ProfileRecord(params[5], location)
            TrackStore.save(track)
            TrackFlags.setIcon(track, "Flag.png")
            listener.onTrack(track)
        }
    }

    private fun handlePkwdwpl(params: Array<String>) {
        val paramsCount = params.size
        // Needs at least seven fields: latitude in 3 and 4, longitude in 5 and 6; speed, course
        // and altitude in 7, 8 and 10 are optional.
        if (paramsCount < 7) return
        val location = Location2()
        location.latitude = CoordinateFormatter.parseLatitude(params[3], params[4])
        location.longitude = CoordinateFormatter.parseLongitude(params[5], params[6])
        if (!PointUtils.isComplete(location)) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.DEBUG.priority) Logger4.d(null, LogFormatter.format(category, null), "parsePKWDWPL(${params.joinToString()}), invalid parameters")
            return
        }
        if (paramsCount > 7) applySpeed(location, params[7])
        if (paramsCount > 8) applyCourse(location, params[8])
        if (paramsCount > 10) location.altitude = NumberParser.parse(params[10])
        // The name is field 11 when present and non-empty, otherwise field 5; the same field 11
        // also becomes the comment.
        val track = ProfileRecord(if (paramsCount > 11 && params[11].isNotEmpty()) params[11] else params[5], location)
        TrackFlags.setIcon(track, "Flag.png")
        if (paramsCount > 11 && params[11].isNotEmpty()) track.setComment(params[11])
        TrackStore.save(track)
        listener.onTrack(track)
    }

    private fun emitLocation() {
        // Nothing is sent until the position is complete; a copy is sent so the listener's object
        // is not changed by later sentences.
        if (PointUtils.isComplete(currentLocation)) {
            val location = Location2(currentLocation)
            location.time = AppContext.now()
            buffer.drainTo(location)
            listener.onLocation(location)
            currentLocation = Location2().apply { provider = LocationManager.GPS_PROVIDER }
        }
    }

    // knots to m/s
    private fun applySpeed(location: Location2, text: String?) { if (!text.isNullOrEmpty()) location.speed = (NumberParser.parse(text) * 0.5144444704055786).toFloat() }
    /**
     * Course is stored as parsed into bearing; a null or empty field leaves the bearing unchanged.
     */
    private fun applyCourse(location: Location2, text: String?) { if (!text.isNullOrEmpty()) location.bearing = NumberParser.parse(text).toFloat() }
}
