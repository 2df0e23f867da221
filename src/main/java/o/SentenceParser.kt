/*
 * Base for sentence parsers. parse rejects field arrays shorter than the minimum with a warning
 * and null. Otherwise it hands them to the subclass's parseFields, together with the last
 * successful result. parseGnssType maps a sentence id to a satellite system by substring checks
 * taken in a fixed order.
 */
package o
import app.Logger4

abstract class SentenceParser<T : TimestampedItem> constructor(private val minLength: Int = 2) {
    /**
     * Only replaced on a non-null result, so a failed parse keeps the earlier item as previous.
     */
    private var lastItem: T? = null
    abstract fun parseFields(fields: Array<String>, previous: T?): T?

    fun parse(fields: Array<String>): T? {
        if (fields.size < minLength) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), " parse(${fields.joinToString(",")}), required $minLength params, but only ${fields.size} exists")
            }
            return null
        }
        return parseFields(fields, lastItem)?.also { lastItem = it }
    }

    /** Satellite system of the sentence id (same as [parseGnssType]). */
    fun talkerOf(sentenceId: String): SnrTracker.SatelliteSystem? = parseGnssType(sentenceId)

    fun parseGnssType(sentenceId: String): SnrTracker.SatelliteSystem? {
        // The first matching branch wins, so an id containing both "GP" and "GL" counts as
        // NAVSTAR.
        return when {
            sentenceId.contains("GP") -> SnrTracker.SatelliteSystem.NAVSTAR
            sentenceId.contains("GL") || sentenceId.contains("GN") -> SnrTracker.SatelliteSystem.GLONASS
            // Removing "GGA" first stops an id such as "BDGGA" from matching "GA"; it falls
            // through to BEIDOU instead.
            sentenceId.replace("GGA", "").contains("GA") -> SnrTracker.SatelliteSystem.GALILEO
            sentenceId.contains("GB") || sentenceId.contains("BD") -> SnrTracker.SatelliteSystem.BEIDOU
            sentenceId.contains("GI") -> SnrTracker.SatelliteSystem.NAVIC
            sentenceId.contains("GQ") || sentenceId.contains("PQ") || sentenceId.contains("QZ") -> SnrTracker.SatelliteSystem.QZSS
            else -> {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "getTypeForSentence($sentenceId), unknown type sentence")
                }
                null
            }
        }
    }
}
