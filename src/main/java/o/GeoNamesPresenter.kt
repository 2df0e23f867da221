package o

import android.os.Handler
import android.os.Looper
import android.util.Xml
import com.dradenia.locus.core.R
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Presenter of the GeoNames search: finds places by name, online through the GeoNames service
 * (at the address of the resource "geonames_uri_base") or offline in a downloaded tab-separated
 * GeoNames file, away from the main thread, and shows them in the screen, each as its place with
 * the country (value 54) as extra.
 */
class GeoNamesPresenter : SearchPresenter() {

    /** Searches the GeoNames service for places named like [query]. */
    fun searchOnline(query: String) = search { findOnline(query) }

    /** Searches the GeoNames file [file] for places named like [query]. */
    fun searchOffline(query: String, file: File?) = search { findOffline(query, file) }

    private fun search(find: () -> List<Waypoint>?) {
        val view = screen ?: return
        view.showSearchingState()
        val main = Handler(Looper.getMainLooper())
        Thread {
            val results = try {
                find()
            } catch (e: Exception) {
                null
            }
            main.post {
                val shown = screen ?: return@post
                showingResults = shown.showResults(results)
            }
        }.start()
    }

    /** Asks the service's "search" for at most 20 places; reads its XML answer. */
    private fun findOnline(query: String): List<Waypoint> {
        val url = ResourceUtils.getString(R.string.geonames_uri_base) +
                "/search?q=" + URLEncoder.encode(query, "UTF-8") + "&maxRows=20"
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            val result = ArrayList<Waypoint>()
            conn.inputStream.use { input ->
                val parser = Xml.newPullParser()
                parser.setInput(input, "UTF-8")
                var values = HashMap<String, String>()
                var tag: String? = null
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    when (parser.eventType) {
                        XmlPullParser.START_TAG -> {
                            tag = parser.name
                            if (tag == "geoname") values = HashMap()
                        }
                        XmlPullParser.TEXT -> tag?.let { values[it] = parser.text.trim() }
                        XmlPullParser.END_TAG -> {
                            tag = null
                            if (parser.name == "geoname") {
                                place(values["name"], values["lat"], values["lng"],
                                    values["countryName"])?.let { result.add(it) }
                            }
                        }
                    }
                }
            }
            return result
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Scans the GeoNames file (tab-separated: name in column 1, latitude 4, longitude 5, country
     * code 8) for lines whose name contains [query], ignoring case.
     */
    private fun findOffline(query: String, file: File?): List<Waypoint>? {
        if (file == null || query.isBlank()) return null
        val q = query.trim().lowercase()
        val result = ArrayList<Waypoint>()
        file.bufferedReader().useLines { lines ->
            lines.forEach { line ->
                val cols = line.split('\t')
                if (cols.size > 8 && cols[1].lowercase().contains(q)) {
                    place(cols[1].trim(), cols[4], cols[5], cols[8])?.let { result.add(it) }
                }
            }
        }
        return result
    }

    /** The place of a found row; null when its name or coordinates are missing or zero. */
    private fun place(name: String?, lat: String?, lng: String?, country: String?): Waypoint? {
        val la = lat?.toDoubleOrNull() ?: return null
        val lo = lng?.toDoubleOrNull() ?: return null
        if (name.isNullOrEmpty() || la == 0.0 || lo == 0.0) return null
        return Waypoint(name, Location2(la, lo), 0f).apply {
            if (!country.isNullOrEmpty()) setStringValue(54, country)
        }
    }
}
