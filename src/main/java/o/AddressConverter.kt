package o

/**
 * Text of an address found for a place.
 */
object AddressConverter {

    /**
     * The address [record] as text in the display [mode] of [GeocoderManager.formatAddress],
     * `null` without a record.
     */
    fun convert(record: ProfileRecord?, mode: Int): String? =
            record?.let { GeocoderManager.formatAddress(it, mode) }
}
