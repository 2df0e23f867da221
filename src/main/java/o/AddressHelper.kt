package o

/**
 * The address a stored record may hold (street, city, region, postal code, country: the
 * parameters 50 to 54, as the KML export reads them).
 */
object AddressHelper {

    private val KEYS = intArrayOf(50, 51, 52, 53, 54)

    /** @return `true` when [record] holds any part of an address */
    fun hasAddress(record: RecordBase): Boolean = KEYS.any { !record.getParameter(it).isNullOrEmpty() }
}
