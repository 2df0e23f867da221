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

    /**
     * The address found offline at [location] as text in the display [mode], `null` when none is
     * found.
     */
    fun convert(location: Location2, mode: Int): String? =
            convert(GeocoderManager.getAddressFirst(location.latitude, location.longitude), mode)

    /**
     * Record of a found [address], its parts stored as [GeocoderManager.formatAddress] reads them:
     * 50 the place's name, 51 the street, 53 the house number, 52 the town, 54 the country.
     * `null` for an address without a position.
     */
    fun convert(address: android.location.Address): ProfileRecord? {
        if (!address.hasLatitude() || !address.hasLongitude()) {
            return null
        }
        val record = ProfileRecord(address.featureName ?: "", Location2(address.latitude, address.longitude))
        record.setParameter(50, address.featureName)
        record.setParameter(51, address.thoroughfare)
        record.setParameter(52, address.locality)
        record.setParameter(53, address.subThoroughfare)
        record.setParameter(54, address.countryName)
        return record
    }
}
