package o

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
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
import java.time.Duration

/**
 * A geo: link with a place name opens the main screen, which starts the search screen on the
 * online address search with the name; the search runs at once against the GraphHopper stand-in
 * (at the address of the resource gh_uri_base), and the place found is shown on the main map,
 * which is centred on it.
 */
@RunWith(RobolectricTestRunner::class)
class SearchFromLinkTest {

    private var server: GeocodingServerStandIn? = null

    @Test
    fun placeNamedInALinkIsFoundAndShownOnTheMap() {
        server = GeocodingServerStandIn.start(Uri.parse(ResourceUtils.getString(R.string.gh_uri_base)).port)
        AppSettings.addressSettings.setEngine("3") // GraphHopper
        val app = RuntimeEnvironment.getApplication()

        // another app opens the place name with the app's main screen
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Old%20Town"))
            .setClassName(app, MainActivityGis::class.java.name)
        val main = Robolectric.buildActivity(MainActivityGis::class.java, link).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, started.component!!.className)

        // the search screen searches for the name at once; the one place found is taken
        val search = Robolectric.buildActivity(SearchActivity::class.java, started).setup().get()
        val deadline = System.currentTimeMillis() + 20_000L
        while (!search.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        assertTrue(search.isFinishing)

        // the main map shows it and is centred on it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val shown = LayerMapItems.getItem("link_point") as Track
        assertEquals("Old Town Square", shown.name)
        assertEquals(50.0875, MapControl.getCenter().lat, 1e-6)
        assertEquals(14.4214, MapControl.getCenter().lon, 1e-6)
    }

    @After
    fun tearDown() {
        server?.close()
        AppSettings.remove("KEY_I_GEOCODING_SOURCE")
        LayerMapItems.clear()
        // the picked place is kept among the recent places, which outlive this test
        RecentlyUsedLocations().clear()
    }
}
