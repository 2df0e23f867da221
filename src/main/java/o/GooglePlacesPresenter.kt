package o

import android.os.Handler
import android.os.Looper
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Presenter of the Google places search: asks Google's Places web service (its nearby search, at
 * the address of the resource "google_places_uri_base") for the places matching a text around a
 * location, nearest first, away from the main thread, and shows them in the screen, each as its
 * place with the place id (value 15) and the rating (value 16); the answer's attribution is kept.
 */
class GooglePlacesPresenter : SearchPresenter() {

    /** Attribution (HTML) the service gave with the places found last, `null` when none. */
    var attributionText: String? = null
        private set

    /** Number of the latest search started; answers of older searches are dropped. */
    private var searchGeneration = 0

    /** Searches the places matching [query] around [location]. */
    fun searchNearby(query: String, location: Location2) {
        val view = screen ?: return
        view.showSearchingState()
        val generation = ++searchGeneration
        val main = Handler(Looper.getMainLooper())
        Thread {
            val found = try {
                find(query, location)
            } catch (e: Exception) {
                null
            }
            main.post {
                if (generation != searchGeneration) return@post
                attributionText = found?.second
                val shown = screen ?: return@post
                showingResults = shown.showResults(found?.first)
            }
        }.start()
    }

    /** Adds the item that sorts the shown places by their rating, best first. */
    fun addMenuItems(menu: PopupMenuEx) {
        menu.addItem(ITEM_SORT_BY_RATING, R.string.sort_by_rating, callback = {
            val shown = screen
            shown?.sortResults(compareByDescending<Waypoint> {
                it.getStringValue(16)?.toFloatOrNull() ?: -1f
            })
            shown != null
        })
    }

    /** The places of the service's JSON answer and its attributions joined (HTML). */
    private fun find(query: String, location: Location2): Pair<List<Waypoint>, String?> {
        val url = ResourceUtils.getString(R.string.google_places_uri_base) +
                "/nearbysearch/json?location=" + location.latitude + "," + location.longitude +
                "&rankby=distance&keyword=" + URLEncoder.encode(query, "UTF-8") +
                "&key=" + URLEncoder.encode(GoogleGeocoder.KEY, "UTF-8")
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            val json = JSONObject(conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
            val attributions = json.optJSONArray("html_attributions")
            val attribution = attributions?.let { a ->
                (0 until a.length()).joinToString("<br>") { a.getString(it) }
            }?.takeIf { it.isNotEmpty() }
            val items = json.optJSONArray("results")
            if (json.optString("status") != "OK" || items == null) {
                return Pair(emptyList(), attribution)
            }
            val places = (0 until items.length()).map {
                val item = items.getJSONObject(it)
                val loc = item.getJSONObject("geometry").getJSONObject("location")
                Waypoint(item.getString("name"), Location2(loc.getDouble("lat"), loc.getDouble("lng")), 0f).apply {
                    item.optString("place_id").takeIf { id -> id.isNotEmpty() }?.let { id -> setStringValue(15, id) }
                    if (item.has("rating")) setStringValue(16, item.getDouble("rating").toString())
                }
            }
            return Pair(places, attribution)
        } finally {
            conn.disconnect()
        }
    }

    private companion object {
        const val ITEM_SORT_BY_RATING = 3L
    }
}
