package app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import o.LayerMapItems
import o.MapContent
import o.MapControl
import o.Track
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The rules by which LinkHandler reads a link another app opens with the main screen: a geo: link's
 * coordinates, range and name (the "q=" text, the "name" extra, the coordinates), coordinates or a
 * place name in the "q=" text, and openstreetmap.org links with a zoom or a broken "#map=".
 */
@RunWith(RobolectricTestRunner::class)
class GeoLinkRulesTest {

    private lateinit var activity: MainActivityGis

    @Before
    fun setUp() {
        LayerMapItems.clear()
        activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapControl.centerOn(o.Location2(1.0, 1.0))
        idle()
    }

    @After
    fun tearDown() {
        LayerMapItems.clear()
    }

    private fun open(link: String, name: String? = null) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        if (name != null) intent.putExtra("name", name)
        LinkHandler.handleActionView(activity, intent)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun shown(): Track? = LayerMapItems.getItem("link_point") as Track?

    @Test
    fun nameComesFromTheNameExtraWhenTheLinkHasNoQuery() {
        open("geo:48.2,16.37", name = "Cabin")
        assertEquals("Cabin", shown()!!.name)
        assertEquals(48.2, MapControl.getCenter().lat, 1e-6)
        assertEquals(16.37, MapControl.getCenter().lon, 1e-6)
    }

    @Test
    fun withoutQueryOrNameThePointIsNamedByItsCoordinates() {
        open("geo:48.2,16.37")
        val name = shown()!!.name
        assertEquals(o.CoordinateFormatter2.formatLatLon(48.2, 16.37, false).toString(), name)
    }

    @Test
    fun coordinatesOutOfRangeShowNothing() {
        open("geo:95.0,16.37")
        assertNull(shown())
        assertEquals(1.0, MapControl.getCenter().lat, 1e-6)
        assertEquals(1.0, MapControl.getCenter().lon, 1e-6)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun zeroCoordinatesTakeTheCoordinatesOfTheQuery() {
        open("geo:0,0?q=50.08%2014.42")
        assertEquals("50.08 14.42", shown()!!.name)
        assertEquals(50.08, MapControl.getCenter().lat, 1e-6)
        assertEquals(14.42, MapControl.getCenter().lon, 1e-6)
    }

    @Test
    fun zeroCoordinatesWithAPlaceNameStartASearch() {
        open("geo:0,0?q=Old%20Town")
        assertNull(shown())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(o.SearchActivity::class.java.name, started.component!!.className)
        assertEquals("Old Town", started.getStringExtra("preValue"))
        assertEquals(true, started.getBooleanExtra("startImmediately", false))
    }

    @Test
    fun openStreetMapMarkerLinkCentresAndZoomsEightLevelsAbove() {
        open("https://www.openstreetmap.org/?mlat=47.5&mlon=19.04&zoom=12")
        assertEquals(47.5, MapControl.getCenter().lat, 1e-6)
        assertEquals(19.04, MapControl.getCenter().lon, 1e-6)
        assertEquals(20, MapContent.instance.zoom)
    }

    @Test
    fun openStreetMapLinkWithTwoPartsIsTakenButMovesNothing() {
        open("https://www.openstreetmap.org/#map=12/47.5")
        assertEquals(1.0, MapControl.getCenter().lat, 1e-6)
        assertEquals(1.0, MapControl.getCenter().lon, 1e-6)
        // taken by the OSM handler: no "use a browser" notice, no search
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
