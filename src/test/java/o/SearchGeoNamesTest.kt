package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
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
 * Online GeoNames search for a name, against the GeoNames stand-in on this machine (at the address
 * of the setting geonames_uri_base): the places it serves are listed and the chosen one's place
 * goes back to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class SearchGeoNamesTest {

    private var server: GeoNamesServerStandIn? = null

    @Test
    fun placesFoundOnlineAreListedAndTheChosenPlaceHandedOn() {
        server = GeoNamesServerStandIn.start(Uri.parse(ResourceUtils.getString(R.string.geonames_uri_base)).port)

        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_GEONAMES)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        // the search starts offline; switch it to the online search
        activity.findViewById<CheckBox>(R.id.checkbox_offline_mode).performClick()
        assertTrue(activity.findViewById<View>(R.id.fab_search).isEnabled)
        activity.findViewById<TextView>(R.id.edit_text_search_text).text = "praha"
        activity.findViewById<View>(R.id.fab_search).performClick()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_results)
        val deadline = System.currentTimeMillis() + 20_000L
        while (list.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(first).contains("Praha"))

        first.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Praha", result.resultIntent.getStringExtra(SearchHost.EXTRA_NAME))
        assertEquals(50.08804, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0), 1e-9)
    }

    @After
    fun tearDown() {
        server?.close()
        // the mode, the typed text's history and the picked place outlive this test
        AppSettings.remove("KEY_B_GEONAMES_OFFLINE_SEARCH")
        AppSettings.remove("KEY_S_SEARCH_ONLINE_ATV")
        RecentlyUsedLocations().clear()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
