package o

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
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
import stubs.googleplaces.GooglePlacesServerStandIn

/**
 * Google places search for a text around the current location, against the Places stand-in on
 * this machine (at the address of the setting google_places_uri_base): the matching places near
 * by are listed, nearest first, and the chosen one's place goes back to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class SearchGooglePlacesTest {

    private var server: GooglePlacesServerStandIn? = null

    @Test
    fun nearbyPlacesAreListedAndTheChosenPlaceHandedOn() {
        server = GooglePlacesServerStandIn.start(Uri.parse(ResourceUtils.getString(R.string.google_places_uri_base)).port)
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.087
            longitude = 14.42
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)

        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_GOOGLE_PLACES)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        activity.findViewById<AutoCompleteTextView>(R.id.edit_text_search_text).setText("cafe")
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
        assertEquals("Listings by the places stand-in",
            activity.findViewById<TextView>(R.id.text_view_attribution).text.toString())
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(first).contains("Cafe Louvre"))

        first.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Cafe Louvre", result.resultIntent.getStringExtra(SearchHost.EXTRA_NAME))
        assertEquals(50.0818, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0), 1e-9)
    }

    @After
    fun tearDown() {
        server?.close()
        // the typed text's history and the picked place outlive this test
        AppSettings.remove("KEY_S_SEARCH_ONLINE_ATV")
        RecentlyUsedLocations().clear()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
