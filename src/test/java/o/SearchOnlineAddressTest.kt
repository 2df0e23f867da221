package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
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
import stubs.geocoding.GeocodingServerStandIn

/**
 * Online address search with the GraphHopper engine, against its stand-in on this machine (at the
 * address of the setting gh_uri_base): the found places are listed and the chosen one's place
 * goes back to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class SearchOnlineAddressTest {

    private var server: GeocodingServerStandIn? = null

    @Test
    fun foundAddressIsListedAndItsPlaceHandedOn() {
        server = GeocodingServerStandIn.start(Uri.parse(ResourceUtils.getString(R.string.gh_uri_base)).port)

        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_ADDRESS_ONLINE)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        activity.findViewById<Spinner>(R.id.spinner_choose_search_engine).setSelection(1) // GraphHopper
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, AppSettings.current.geocodingSource)
        activity.findViewById<AutoCompleteTextView>(R.id.edit_text_search_text).setText("square")
        activity.findViewById<View>(R.id.fab_search).performClick()

        // the answer comes on another thread; the screen shows it on the main one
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
        assertTrue(texts(first).contains("Old Town Square"))

        first.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Old Town Square", result.resultIntent.getStringExtra(SearchHost.EXTRA_NAME))
        assertEquals(50.0875, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0), 1e-9)
        assertTrue(activity.isFinishing)
    }

    @After
    fun tearDown() {
        server?.close()
        // the engine picked is kept in the settings
        AppSettings.remove("KEY_I_GEOCODING_SOURCE")
        // the picked place is kept among the recent places, which outlive this test
        RecentlyUsedLocations().clear()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
