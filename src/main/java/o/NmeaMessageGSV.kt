package o

/**
 * As a data class, equals and hashCode use only constructor properties, so sentenceId is excluded.
 */
data class NmeaMessageGSV(var gnssType: SnrTracker.SatelliteSystem, var sentencesTotal: Int, var sentenceNumber: Int, private var totalSatsInView: Int, var satellites: List<Satellite>) : TimestampedItem() {
    class Satellite(val prn: Int, val elevation: Float, val azimuth: Float, val snr: Int)

    private val sentenceId = "GSV"

    /** Satellite system of the sentence. */
    fun key(): SnrTracker.SatelliteSystem = gnssType

    /** Number of this sentence in its group (same as [sentenceNumber]). */
    fun messageNumber(): Int = sentenceNumber

    /** Number of sentences in the group (same as [sentencesTotal]). */
    fun totalMessages(): Int = sentencesTotal
}
