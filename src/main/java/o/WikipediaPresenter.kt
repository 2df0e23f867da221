package o

import android.os.Handler
import android.os.Looper
import com.dradenia.locus.core.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Presenter of the Wikipedia search: asks the GeoNames service (at the address of the resource
 * "geonames_uri_base") for the Wikipedia articles near a place, away from the main thread, and
 * shows them in the screen, each as its article's place.
 */
class WikipediaPresenter : SearchPresenter() {

    /** Searches the articles in language [lang] (a code like "en") around [location]. */
    fun searchWikipedia(location: Location2?, lang: String) {
        val view = screen ?: return
        if (location == null) {
            showingResults = view.showResults(null)
            return
        }
        view.showSearchingState()
        val main = Handler(Looper.getMainLooper())
        Thread {
            val results = try {
                find(location, lang)
            } catch (e: Exception) {
                null
            }
            main.post {
                val shown = screen ?: return@post
                showingResults = shown.showResults(results)
            }
        }.start()
    }

    private fun find(location: Location2, lang: String): List<Waypoint> {
        val url = ResourceUtils.getString(R.string.geonames_uri_base) +
                "/findNearbyWikipediaJSON?lat=" + location.latitude + "&lng=" + location.longitude +
                "&radius=20&maxRows=50&lang=" + URLEncoder.encode(lang, "UTF-8")
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            val body = conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            val items = JSONObject(body).getJSONArray("geonames")
            return (0 until items.length()).map {
                val item = items.getJSONObject(it)
                Waypoint(item.getString("title"),
                    Location2(item.getDouble("lat"), item.getDouble("lng")), 0f)
            }
        } finally {
            conn.disconnect()
        }
    }
}
