package o

/**
 * Equality covers the eight constructor values only, not sentenceId.
 */
data class NmeaMessageGST(private val time: Long, private val rmsValue: Float, private val errorAxis11: Float, private val errorAxis12: Float, private val errorOrientation: Float, val sigmaLat: Float, val sigmaLon: Float, val sigmaAlt: Float) : TimestampedItem() {
    private val sentenceId = "GST"

    /** Deviation of the latitude (m), same as [sigmaLat]. */
    fun stdLat(): Float = sigmaLat

    /** Deviation of the longitude (m), same as [sigmaLon]. */
    fun stdLon(): Float = sigmaLon

    /** Deviation of the altitude (m), same as [sigmaAlt]. */
    fun stdAlt(): Float = sigmaAlt
}
