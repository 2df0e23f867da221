package o

/**
 * Equality and hashing use only the constructor vars, so changing one alters the hashCode.
 */
data class NmeaMessageGSA(var gnssType: SnrTracker.SatelliteSystem, private var selectionModeAutomatic: Boolean, private var mode: Int, var satsInFix: ColorList, var pdop: Float, var hdop: Float, var vdop: Float) : TimestampedItem() {
    private val sentenceId = "GSA"

    /** Satellite system of the sentence. */
    fun key(): SnrTracker.SatelliteSystem = gnssType

    /** Ids of the satellites used in the fix (a new list). */
    fun satellites(): IntArrayList = IntArrayList(satsInFix.toIntArray())

    /** Same as [satellites]. */
    fun prns(): IntArrayList = satellites()

    /** Same as [satellites]. */
    fun snrs(): IntArrayList = satellites()

    fun pdop(): Float = pdop

    fun hdop(): Float = hdop

    fun vdop(): Float = vdop
}
