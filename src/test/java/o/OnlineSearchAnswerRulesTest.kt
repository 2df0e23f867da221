package o

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * How the online search sources' answers become results on the search screen (`WikipediaPresenter`,
 * `SearchGeoNamesPresenter.searchOnline`, `GooglePlacesPresenter`): a service answering an error, broken JSON
 * or a status other than OK shows the no-results state; GeoNames places with missing
 * or zero coordinates are left out, the typed text is sent encoded, and a blank text asks nothing.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineSearchAnswerRulesTest {

    private val servers = ArrayList<HttpServer>()
    private val queries = ArrayList<String>()

    /** Answers [path] on the port of the address [base] with [code] and [body]. */
    private fun serve(base: Int, path: String, code: Int, body: String) {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(),
            Uri.parse(ResourceUtils.getString(base)).port), 0)
        server.createContext(path) { ex ->
            synchronized(queries) { queries.add(ex.requestURI.rawQuery ?: "") }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        servers.add(server)
    }

    private fun open(type: Int) = Robolectric.buildActivity(SearchActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("type", type)).setup().get()

    private fun here() = LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 50.087
        longitude = 14.42
        time = System.currentTimeMillis()
        accuracy = 5f
    }, GnssSourceMode.GNSS)

    /** Waits for the answer: the results list or the no-results message. */
    private fun awaitAnswer(activity: SearchActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_results)
        val none = activity.getString(R.string.search_address_offline_no_results)
        val deadline = System.currentTimeMillis() + 20_000L
        while (list.visibility != View.VISIBLE && !texts(activity.window.decorView).contains(none) &&
                System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return list
    }

    private fun assertNoResults(activity: SearchActivity) {
        val list = awaitAnswer(activity)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.search_address_offline_no_results)))
        assertTrue(list.visibility != View.VISIBLE)
    }

    @Test
    fun wikipediaErrorAnswerShowsNoResults() {
        serve(R.string.geonames_uri_base, "/findNearbyWikipediaJSON", 503, "{\"geonames\":[]}")
        here()
        val activity = open(SearchActivity.TYPE_WIKIPEDIA)
        activity.findViewById<View>(R.id.fab_search).performClick()
        assertNoResults(activity)
        assertEquals(1, queries.size)
    }

    @Test
    fun wikipediaBrokenAnswerShowsNoResults() {
        serve(R.string.geonames_uri_base, "/findNearbyWikipediaJSON", 200,
            "{\"geonames\":[{\"title\":\"Old Town Square\",\"lat\":50.0875,\"lng\":14.42")
        here()
        val activity = open(SearchActivity.TYPE_WIKIPEDIA)
        activity.findViewById<View>(R.id.fab_search).performClick()
        assertNoResults(activity)
    }

    @Test
    fun googlePlacesStatusOtherThanOkShowsNoResults() {
        serve(R.string.google_places_uri_base, "/maps/api/place/nearbysearch/json", 200,
            "{\"html_attributions\":[],\"status\":\"OVER_QUERY_LIMIT\",\"results\":[{\"name\":\"Cafe\"," +
                "\"place_id\":\"p1\",\"geometry\":{\"location\":{\"lat\":50.08,\"lng\":14.42}}}]}")
        here()
        val activity = open(SearchActivity.TYPE_GOOGLE_PLACES)
        activity.findViewById<TextView>(R.id.edit_text_search_text).text = "cafe"
        activity.findViewById<View>(R.id.fab_search).performClick()
        assertNoResults(activity)
        assertEquals(1, queries.size)
    }

    @Test
    fun geoNamesPlacesWithoutCoordinatesLeftOut() {
        serve(R.string.geonames_uri_base, "/search", 200, GEONAMES)
        val activity = open(SearchActivity.TYPE_GEONAMES)
        activity.findViewById<CheckBox>(R.id.checkbox_offline_mode).performClick()
        activity.findViewById<TextView>(R.id.edit_text_search_text).text = "ústí nad"
        activity.findViewById<View>(R.id.fab_search).performClick()
        val list = awaitAnswer(activity)
        assertEquals(View.VISIBLE, list.visibility)
        // the first commit's presenter checks only the coordinates (the nameless place is listed) and sends its username
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("q=%C3%BAst%C3%AD+nad&maxRows=20&username=YOUR_GEONAMES_USERNAME"), queries)
    }

    @Test
    fun geoNamesBlankTextAsksNothing() {
        serve(R.string.geonames_uri_base, "/search", 200, GEONAMES)
        val activity = open(SearchActivity.TYPE_GEONAMES)
        activity.findViewById<CheckBox>(R.id.checkbox_offline_mode).performClick()
        activity.findViewById<TextView>(R.id.edit_text_search_text).text = "   "
        activity.findViewById<View>(R.id.fab_search).performClick()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), queries)
        assertTrue(activity.findViewById<View>(R.id.recycler_view_results).visibility != View.VISIBLE)
    }

    @After
    fun tearDown() {
        servers.forEach { it.stop(0) }
        AppSettings.remove("KEY_I_WIKI_LOCALE_SELECTED")
        AppSettings.remove("KEY_B_GEONAMES_OFFLINE_SEARCH")
        AppSettings.remove("KEY_S_SEARCH_ONLINE_ATV")
        RecentlyUsedLocations().clear()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        const val GEONAMES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<geonames>\n" +
            "<totalResultsCount>4</totalResultsCount>\n" +
            "<geoname><name>Ústí nad Labem</name><lat>50.66</lat><lng>14.03</lng><countryName>Czechia</countryName></geoname>\n" +
            "<geoname><name>Ústí nad Orlicí</name><lat>0</lat><lng>16.39</lng><countryName>Czechia</countryName></geoname>\n" +
            "<geoname><name>Ústí nad Metují</name><lng>16.16</lng></geoname>\n" +
            "<geoname><name></name><lat>49.9</lat><lng>15.1</lng></geoname>\n" +
            "</geonames>\n"
    }
}
