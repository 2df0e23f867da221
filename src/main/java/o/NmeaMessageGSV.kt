package o

/**
 * As a data class, equals and hashCode use only constructor properties, so sentenceId is excluded.
 */
internal data class NmeaMessageGSV(var gnssType: SnrTracker.SatelliteSystem, var sentencesTotal: Int, var sentenceNumber: Int, private var totalSatsInView: Int, var satellites: List<Satellite>) : TimestampedItem() {
    class Satellite(val prn: Int, val elevation: Float, val azimuth: Float, val snr: Int)

    private val sentenceId = "GSV"
}
