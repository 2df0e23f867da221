/*
 * Turns Bing Locations REST queries into Android Address objects. reverse and forwardUrl only
 * build request URLs. parse reads the JSON reply, passes each resource to parseAddress and appends
 * the result to the caller's list. Coordinates come from a resource's point, and place fields come
 * from its address object.
 */
package o

import android.location.Address
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Implementation for Bing geocoding and reverse geocoding.
 */
internal class BingGeocoder : HttpGeocoder() {

    companion object {

        /**
         * Throws JSONException when point, its coordinates array or the address object is missing;
         * every other field is optional and stays unset when absent.
         */
        @Throws(JSONException::class)
        private fun parseAddress(resource: JSONObject): Address {
            val address = Address(Locale.getDefault())

            // get coordinates
            val ptObj = resource.getJSONObject("point")
            val ptArray = ptObj.getJSONArray("coordinates")
            // Element 0 is read as the latitude and element 1 as the longitude, so [47.6, -122.3]
            // gives latitude 47.6 and longitude -122.3.
            address.latitude = ptArray.getDouble(0)
            address.longitude = ptArray.getDouble(1)

            // get all address
            val addObj = resource.getJSONObject("address")
            if (addObj.has("addressLine")) {
                address.setAddressLine(0, addObj.getString("addressLine"))
            }
            if (addObj.has("adminDistrict")) {
                address.adminArea = addObj.getString("adminDistrict")
            }
            if (addObj.has("adminDistrict2")) {
                address.subAdminArea = addObj.getString("adminDistrict2")
            }
            if (addObj.has("countryRegion")) {
                address.countryName = addObj.getString("countryRegion")
            }
            if (addObj.has("locality")) {
                address.locality = addObj.getString("locality")
            }
            if (addObj.has("postalCode")) {
                address.postalCode = addObj.getString("postalCode")
            }

            return address
        }
    }

    override fun reverse(latitude: Double, longitude: Double): HttpUrl? {
        // The coordinates form a single path segment, so 47.6, -122.3 requests
        // .../Locations/47.6,-122.3 with the o and key parameters added.
        return "http://dev.virtualearth.net/REST/v1/Locations/".toHttpUrlOrNull()?.let { url ->
            url.newBuilder()?.let { builder ->

                // add path
                builder.addPathSegment("$latitude,$longitude")

                // add query
                builder.addQueryParameter("o", "json")
                builder.addQueryParameter("key", "YOUR_BING_MAPS_KEY")

                builder.build()
            }
        }
    }

    /**
     * around is not used; the whole text is sent as locality and limit as maxResults.
     */
    override fun forwardUrl(text: String, around: Location2?, limit: Int): HttpUrl? {
        return "http://dev.virtualearth.net/REST/v1/Locations".toHttpUrlOrNull()?.let { url ->
            url.newBuilder()?.let { builder ->

                // add query
                builder.addQueryParameter("locality", text)
                builder.addQueryParameter("maxResults", limit.toString())
                builder.addQueryParameter("key", "YOUR_BING_MAPS_KEY")

                builder.build()
            }
        }
    }

    @Throws(JSONException::class)
    override fun parse(content: String, address: MutableList<Address>) {
        // Throws JSONException on malformed content; resourceSets must exist and be an array, or
        // the cast below fails.
        val json = JSONObject(content)

        // get list of results
        val resultSets = json.get("resourceSets") as JSONArray
        val setsCount = resultSets.length()

        for (i in 0 until setsCount) {
            val listObj = resultSets.getJSONObject(i)

            val total = listObj.getInt("estimatedTotal")
            val resultData = listObj.get("resources") as JSONArray
            // Takes at most estimatedTotal entries from each set: a total of 2 with 5 resources
            // appends 2 addresses, and a total of 5 with 2 resources also appends 2.
            for (j in 0 until minOf(total, resultData.length())) {
                val addressObj = resultData.getJSONObject(j)
                address.add(parseAddress(addressObj))
            }
        }
    }
}
