package o

import android.location.Address
import java.io.File

/**
 * Finds addresses offline, in the address database of a map ([AddressDatabase]).
 */
class OfflineGeocoder private constructor(private val database: AddressDatabase) {

    /** How much of an address is looked up. */
    enum class SearchMode(val type: AddressDatabase.AddressType) {
        /** With the region. */
        BASIC(AddressDatabase.AddressType.BASIC)
    }

    /** Address nearest to [latitude], [longitude], `null` if none is found. */
    fun lookup(latitude: Double, longitude: Double, mode: SearchMode): Address? =
        database.findAddress(longitude, latitude, mode.type)

    companion object {

        /** Geocoder over the address database [file] of the country [area]. */
        fun open(file: File?, area: String): OfflineGeocoder =
            OfflineGeocoder(AddressDatabase.open(file, area))
    }
}
