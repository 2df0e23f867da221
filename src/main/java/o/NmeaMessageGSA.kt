package o

/**
 * Equality and hashing use only the constructor vars, so changing one alters the hashCode.
 */
internal data class NmeaMessageGSA(var gnssType: SnrTracker.SatelliteSystem, private var selectionModeAutomatic: Boolean, private var mode: Int, var satsInFix: ColorList, var pdop: Float, var hdop: Float, var vdop: Float) : TimestampedItem() {
    private val sentenceId = "GSA"
}
