/*
 * Looks up UK postcodes through postcodes.io. forwardUrl yields a URL only for text matching
 * postcodePattern, and parse turns the JSON reply into one Address appended to the caller's list.
 * Reverse lookups yield no URL.
 */
package o

import android.location.Address
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.Locale
import o.JsonParser as JsonUtils
import o.LocationUtils.isValid
import java.util.regex.Pattern

/**
 * Class that converts UK postcodes to positions with the postcodes.io service.
 */
internal class PostcodeGeocoder : HttpGeocoder() {

    /**
     * Must match the whole string, in uppercase with one space: "SW1A 1AA" matches, but "sw1a 1aa"
     * and "SW1A1AA" do not, so forwardUrl returns null for them.
     */
    private val postcodePattern: String = "^[A-Z]{1,2}[0-9R][0-9A-Z]? [0-9][ABD-HJLNP-UW-Z]{2}$"

    override fun reverse(latitude: Double, longitude: Double): HttpUrl? {
        // reverse geocoding is not supported
        return null
    }

    override fun forwardUrl(text: String, around: Location2?, limit: Int): HttpUrl? {
        if (Pattern.matches(postcodePattern, text)) {
            // The postcode becomes one path segment, so its space is percent-encoded in the
            // request URL.
            return "https://api.postcodes.io/postcodes/".toHttpUrl()
                .newBuilder()
                .addPathSegment(text)
                .build()
        }
        return null
    }

    override fun parse(content: String, address: MutableList<Address>) {
        // parse received JSON data
        val jData = JsonUtils.parse(content) ?: JsonObject()
        val jResult = jData.getJsonObject("result")
        if (jData.getInt("status", 0) != 200 || jResult == null) {
            info("parseAddress($content, $address), content: $jData")
            return
        }

        val loc = Location2(
            jResult.getDouble("latitude", 0.0),
            jResult.getDouble("longitude", 0.0)
        )
        if (isValid(loc)) {
            Address(Locale.getDefault()).also {
                it.latitude = loc.latitude
                it.longitude = loc.longitude
                it.locality = jResult.getString("admin_ward")
                it.adminArea = jResult.getString("primary_care_trust")
                it.countryName = jResult.getString("country")
                it.postalCode = jResult.getString("postcode")

                address.add(it)
            }
        }
    }

    private fun info(message: String) = DebugLog.write(message)
}
