/*
 * Turns AbstractGeocoder's reverse and forward calls into one network request each. The subclass
 * builds the URL, NetworkClient runs it, and the body decoded as UTF-8 goes to the subclass's
 * parse, which appends to the caller's list. A null URL, an unsuccessful response or an empty body
 * adds nothing. Exceptions from parse are caught and logged with the raw bytes.
 */
package o

import android.location.Address
import okhttp3.HttpUrl
import java.util.Arrays

import org.json.JSONException
import app.Logger4

abstract class HttpGeocoder : AbstractGeocoder() {

    override fun doGetFromLocation(latitude: Double, longitude: Double, results: MutableList<Address>) {
        parseResults(reverse(latitude, longitude), results)
    }

    override fun doGetFromLocationName(query: String, maxResults: Int, location: Location2?, results: MutableList<Address>) {
        parseResults(forwardUrl(query, location, maxResults), results)
    }

    private fun parseResults(url: HttpUrl?, results: MutableList<Address>) {
        if (url == null) {
            return
        }
        val request = NetworkClient.newRequest(url)
        val response = NetworkClient.execute(request)
        // An unsuccessful response is only logged; results stay as they were.
        if (response.isSuccessful) {
            parseBody(ResponseUtils.bodyBytes(response), results)
        } else {
            // The query holds the API key, so it is left out of the log
            val loggedUrl = url.newBuilder().query(null).build()
            Logger4.e(null, "getLocation($loggedUrl, $results), problem with request: ${ResponseUtils.describe(response)}")
        }
    }

    private fun parseBody(bytes: ByteArray?, results: MutableList<Address>) {
        if (bytes == null || bytes.isEmpty()) {
            return
        }
        try {
            parse(String(bytes, Charsets.UTF_8), results)
        } catch (e: Exception) {
            // Catching Exception keeps JSON and cast errors from any parser away from the caller.
            Logger4.e(e, "parseAddress(${Arrays.toString(bytes)}, $results)")
        }
    }

    @Throws(JSONException::class)
    abstract fun parse(body: String, results: MutableList<Address>)
    abstract fun reverse(latitude: Double, longitude: Double): HttpUrl?
    abstract fun forwardUrl(query: String, location: Location2?, maxResults: Int): HttpUrl?
}
