/*
 * Answers reverse and forward geocoding through the platform Geocoder. Each call builds a new
 * Geocoder from the shared app context and the configured locale, then appends whatever addresses
 * it returns to the caller's list.
 */
package o

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException

class AndroidGeocoder : AbstractGeocoder() {
    @Throws(IOException::class)
    override fun doGetFromLocation(latitude: Double, longitude: Double, results: MutableList<Address>) {
        val context = AppContext.context
        val locale = LocaleSettings.getLocale()

        // Asks for at most one address; a null reply leaves results unchanged.
        val addresses: List<Address>? = Geocoder(context, locale).getFromLocation(latitude, longitude, 1)
        if (addresses != null) {
            results.addAll(addresses)
        }
    }

    @Throws(IOException::class)
    override fun doGetFromLocationName(query: String, maxResults: Int, location: Location2?, results: MutableList<Address>) {
        val addresses: List<Address>?
        if (location != null) {
            val bounds = this.getBounds(location)
            // Uses bounds[0] as the lower-left corner and bounds[2] as the upper-right corner of
            // the search box that this Geocoder overload takes.
            addresses = Geocoder(AppContext.context, LocaleSettings.getLocale()).getFromLocationName(query, maxResults, bounds[0].latitude, bounds[0].longitude, bounds[2].latitude, bounds[2].longitude)
        } else {
            addresses = Geocoder(AppContext.context, LocaleSettings.getLocale()).getFromLocationName(query, maxResults)
        }
        if (addresses != null) {
            results.addAll(addresses)
        }
    }
}
