/*
 * Builds GraphHopper geocode URLs and maps the hits array of the JSON reply to Address objects.
 * Both URLs start from a string resource with a geocode path segment added and ask for the
 * language from LocaleSettings. reverse sends the point with reverse=true; forward sends the query
 * as q and, when a location is given, that location as a single point. parse copies name, city,
 * state, country, postcode and coordinates into each Address and tags some osm_key/osm_value pairs
 * with an AddressType.
 */
package o

import android.location.Address
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import o.JsonFields as MapBuilder
import android.os.Bundle
import java.util.Locale

class GraphHopperGeocoder : HttpGeocoder() {
    companion object {
        const val KEY: String = "YOUR_GRAPHHOPPER_API_KEY"
    }

    override fun reverse(latitude: Double, longitude: Double): HttpUrl? {
        // toHttpUrl throws for an invalid base instead of returning null, so this method and
        // forwardUrl never return null.
        val url = ResourceUtils.getString(com.dradenia.locus.core.R.string.gh_uri_base).toHttpUrl().newBuilder()
        url.addPathSegment("geocode")
        url.addQueryParameter("key", KEY)
        url.addQueryParameter("reverse", "true")
        url.addQueryParameter("point", DisplayFormatter.format(latitude, 5)+","+DisplayFormatter.format(longitude, 5))
        url.addQueryParameter("locale", LocaleSettings.getLanguage())
        return url.build()
    }

    override fun forwardUrl(query: String, location: Location2?, maxResults: Int): HttpUrl? {
        val url = ResourceUtils.getString(com.dradenia.locus.core.R.string.gh_uri_base).toHttpUrl().newBuilder()
        url.addPathSegment("geocode")
        url.addQueryParameter("key", KEY)
        url.addQueryParameter("q", query)
        if (location != null) {
            // The location biases the search as one point, unlike the bounding box GoogleGeocoder
            // sends.
            url.addQueryParameter("point", DisplayFormatter.format(location.latitude, 5)+","+DisplayFormatter.format(location.longitude, 5))
        }
        url.addQueryParameter("locale", LocaleSettings.getLanguage())
        return url.build()
    }

    override fun parse(body: String, results: MutableList<Address>) {
        // A null parse result adds nothing; exceptions from the casts below propagate to
        // HttpGeocoder.parseBody, which logs them.
        val json = JsonParser.parse(body)
        if (json != null) {
            val hits = json.get("hits") as JsonArray
            // Parse the address from the server response...
            for (element in hits) {
                val hit = element as JsonObject
                val address = Address(Locale.getDefault())
                val point = hit.get("point") as JsonObject
                // 0.0 is passed as the fallback for a missing coordinate.
                address.latitude = MapBuilder.getDouble(point, "lat", 0.0)
                address.longitude = MapBuilder.getDouble(point, "lng", 0.0)
                // Name
                address.setAddressLine(0, MapBuilder.getString(hit, "name", null))
                address.featureName = MapBuilder.getString(hit, "name", null)
                // City
                address.locality = MapBuilder.getString(hit, "city", null)
                // State
                address.adminArea = MapBuilder.getString(hit, "state", null)
                // Country
                address.countryName = MapBuilder.getString(hit, "country", null)
                // Postcode
                address.postalCode = MapBuilder.getString(hit, "postcode", null)
                // Type of address
                val osmKey = MapBuilder.getString(hit, "osm_key", null)
                val osmValue = MapBuilder.getString(hit, "osm_value", null)
                when (osmKey) {
                    "place" -> {
                        // Only place hits get a fresh Bundle as extras; the AddressType set below
                        // is stored on the address.
                        val extras = Bundle()
                        address.extras = extras

                        // Set actual `place` type
                        when (osmValue) {
                            "city" -> AddressTypes.set(address, AddressType.PLACE_CITY)
                            "town" -> AddressTypes.set(address, AddressType.PLACE_TOWN)
                            "hamlet" -> AddressTypes.set(address, AddressType.PLACE_HAMLET)
                        }
                    }
                    "leisure" -> {
                    }
                    "landuse", "boundary" -> {
                       AddressTypes.set(address, AddressType.AREA)
                    }
                    "highway" -> {
                        AddressTypes.set(address, AddressType.ROAD)
                    }
                }
                // Every hit is added, whether or not a type was set.
                results.add(address)
            }
        }
    }
}
