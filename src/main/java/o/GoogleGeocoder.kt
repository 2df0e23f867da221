package o

import android.location.Address
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import o.StringUtils as TextChecks
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.Logger4

class GoogleGeocoder : HttpGeocoder() {

    override fun reverse(latitude: Double, longitude: Double): HttpUrl? {
        NetworkClient.registerUrl("http://maps.google.com/maps/api/geocode/json")
        // toHttpUrlOrNull gives null for an unparsable base, and a null URL makes HttpGeocoder
        // skip the request entirely.
        val url = BASE_URL.toHttpUrlOrNull()
        return if (url != null) {
            val u = url.newBuilder()
            u.addQueryParameter("key", KEY)
            // The API reads latlng as "lat,lng"; each value goes through DisplayFormatter with 5
            // as its second argument.
            u.addQueryParameter("latlng", DisplayFormatter.format(latitude, 5)+","+DisplayFormatter.format(longitude, 5))
            u.addQueryParameter("sensor", "true")
            u.build()
        } else {
            null
        }
    }

    override fun forwardUrl(query: String, location: Location2?, maxResults: Int): HttpUrl? {
        val url = BASE_URL.toHttpUrlOrNull()
        return if (url != null) {
            val u = url.newBuilder()
            u.addQueryParameter("address", query)
            u.addQueryParameter("key", KEY)
            if (location != null) {
                val bounds = this.getBounds(location)
                // Sent as "lat,lng|lat,lng" from corners bounds[0] and bounds[2], e.g.
                // "1.0,2.0|3.0,4.0"; these values use plain toString, not DisplayFormatter.
                u.addQueryParameter("bounds", bounds[0].latitude.toString()+","+bounds[0].longitude+"|"+bounds[2].latitude+","+bounds[2].longitude)
            }
            u.build()
        } else {
            null
        }
    }

    @Throws(JSONException::class)
    override fun parse(body: String, results: MutableList<Address>) {
        val json = JSONObject(body)
        val status = json.getString("status")
        Logger4.d("status:$status")
        // Any status other than OK, compared case-insensitively, yields no addresses and raises no
        // error.
        val ok = status.equals("ok", ignoreCase = true)
        if (!ok) {
            return
        }
        // get throws JSONException when results is absent, and the cast throws when it is not an
        // array; HttpGeocoder.parseBody catches and logs either.
        val array = json.get("results") as JSONArray
        val length = array.length()
        // Each entry becomes exactly one Address, added in reply order.
        for (x in 0..length-1) {
            val address = parseObject(array.getJSONObject(x))
            results.add(address)
        }
    }

    companion object AddressParser {
        const val KEY: String = "YOUR_GOOGLE_MAPS_API_KEY"
        const val BASE_URL: String = "https://maps.google.com/maps/api/geocode/json"

        @Throws(JSONException::class)
        private fun parseObject(json: JSONObject): Address {
            // The Address locale is the device default, not the one from LocaleSettings.
            val address = Address(Locale.getDefault())
            val names = json.names()
            // toJSONArray(names) lists values in the order of names, so index x pairs each name
            // with its value.
            val values = json.toJSONArray(names)
            val length = names.length()
            for (x in 0..length-1) {
                val name = names.getString(x)
                if ("address_components" == name) {
                    val components = values.getJSONArray(x)
                    val count = components.length()
                    var routeName: String? = null
                    // A component without types keeps the type of the previous one
                    var type: String? = "street_number"
                    var premise: String? = null
                    for (i in 0..count-1) {
                        val component = components.getJSONObject(i)
                        val types = component.get("types") as JSONArray
                        if (types.length() != 0) {
                            // Only the first type counts, e.g. ["locality","political"] is handled
                            // as locality.
                            type = types.getString(0)
                        }
                        if (type != null && !type.isEmpty()) {
                            // getString throws JSONException if long_name is missing, which aborts
                            // the whole parse.
                            val longName = component.getString("long_name")
                            when {
                                type == "route" -> {
                                    routeName = longName
                                    continue
                                }
                                // Street number, premise and subpremise are joined with "/" in the
                                // order seen, e.g. "12" then "A" gives "12/A"; street_number is
                                // matched case-sensitively, the other two ignoring case.
                                type == "street_number" || type.equals("premise", true) || type.equals("subpremise", true) -> {
                                    if (premise != null) {
                                        premise = premise + "/" + longName
                                        continue
                                    }
                                    premise = longName
                                }
                                type == "locality" -> {
                                    address.locality = longName
                                }
                                type == "postal_town" -> {
                                    addLine(address, 1, longName)
                                }
                                type == "country" -> {
                                    address.countryName = longName
                                }
                                type == "administrative_area_level_1" -> {
                                    address.adminArea = longName
                                }
                                type == "administrative_area_level_2" -> {
                                    address.subAdminArea = longName
                                }
                                type == "sublocality" -> {
                                    address.subLocality = longName
                                }
                                type == "sublocality_level_1" -> {
                                    addLine(address, 1, longName)
                                }
                                type == "sublocality_level_2" -> {
                                    addLine(address, 2, longName)
                                }
                                type == "sublocality_level_3" -> {
                                    addLine(address, 3, longName)
                                }
                                type == "sublocality_level_4" -> {
                                    addLine(address, 4, longName)
                                }
                                type == "sublocality_level_5" -> {
                                    addLine(address, 5, longName)
                                }
                                type == "postal_code" -> {
                                    address.postalCode = longName
                                }
                                else -> Logger4.w("type:$type, unhandled")
                            }
                        }
                    }
                    if (routeName != null) {
                        if (premise != null) {
                            routeName = "$routeName $premise"
                        }
                        addLine(address, 0, routeName)
                    } else if (premise != null) {
                        addLine(address, 0, premise)
                    }
                } else if ("geometry" == name) {
                    // Coordinates come from geometry.location; a missing lat or lng throws
                    // JSONException.
                    val location = values.getJSONObject(x).getJSONObject("location")
                    address.latitude = location.getDouble("lat")
                    address.longitude = location.getDouble("lng")
                }
            }
            return address
        }

        private fun addLine(address: Address, index: Int, part: String) {
            if (!TextChecks.hasText(part)) {
                return
            }
            val line = address.getAddressLine(index)
            if (line != null && !line.isEmpty()) {
                address.setAddressLine(index, "$line, $part")
                return
            }
            address.setAddressLine(index, part)
        }
    }
}
