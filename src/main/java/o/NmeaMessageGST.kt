package o

/**
 * Equality covers the eight constructor values only, not sentenceId.
 */
internal data class NmeaMessageGST(private val time: Long, private val rmsValue: Float, private val errorAxis11: Float, private val errorAxis12: Float, private val errorOrientation: Float, val sigmaLat: Float, val sigmaLon: Float, val sigmaAlt: Float) : TimestampedItem() {
    private val sentenceId = "GST"
}
