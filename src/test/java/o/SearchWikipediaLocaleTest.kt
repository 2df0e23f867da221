package o

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.geonames.GeoNamesServerStandIn

/**
 * The language of the Wikipedia search chosen in its language screen (WikipediaLocaleFragment):
 * the Wikipedia search then asks the GeoNames stand-in for the articles in that language.
 */
@RunWith(RobolectricTestRunner::class)
class SearchWikipediaLocaleTest {

    private var server: GeoNamesServerStandIn? = null

    @Test
    fun articlesInTheChosenLanguageAreListed() {
        server = GeoNamesServerStandIn.start(Uri.parse(ResourceUtils.getString(R.string.geonames_uri_base)).port)
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.087
            longitude = 14.42
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)

        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_WIKIPEDIA)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()

        // the language screen over the search: German chosen, then left
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.search_content, WikipediaLocaleFragment())
            .addToBackStack(null)
            .commit()
        activity.supportFragmentManager.executePendingTransactions()
        val spinner = activity.findViewById<Spinner>(R.id.spinner_locale)
        val german = (0 until spinner.adapter.count).first {
            (spinner.adapter.getItem(it) as SpinnerItem).value == "de"
        }
        spinner.setSelection(german)
        activity.supportFragmentManager.popBackStackImmediate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(german, AppSettings.get("KEY_I_WIKI_LOCALE_SELECTED", -1))
        activity.finish()

        // the next Wikipedia search searches in German
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        search.findViewById<View>(R.id.fab_search).performClick()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view_results)
        val deadline = System.currentTimeMillis() + 20_000L
        while (list.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(first).contains("Karlsbrücke"))
    }

    @After
    fun tearDown() {
        server?.close()
        // the chosen language outlives this test
        AppSettings.remove("KEY_I_WIKI_LOCALE_SELECTED")
        Settings.init(RuntimeEnvironment.getApplication())
        Settings.prefs.remove("KEY_S_SEARCH_PROVIDER_IDS")
        Settings.prefs.remove("KEY_S_SEARCH_PROVIDER_OPTION_20080")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
