package o

import android.content.Intent
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Another app shares a Google Maps place link whose place is a plus code: LinkHandler hands it to
 * GoogleMapsUriHandler, LocationParser decodes the plus code, and the main map is centred on the
 * code's area with the point named by the shared subject; a place link's centre (after "@") centres
 * the map there.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleMapsPlusCodeLinkTest {

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun centreOfAPlaceLinkCentresTheMainMap() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://www.google.com/maps/place//@47.3769,8.5417,15z")
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.resolveActivity(intent, 0)!!
        val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
        Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // the link's centre is latitude, longitude, zoom
        val center = MapControl.getCenter()
        assertEquals(47.3769, center.lat, 1e-6)
        assertEquals(8.5417, center.lon, 1e-6)
    }

    @Test
    fun plusCodeOfAPlaceLinkCentresTheMainMap() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://www.google.com/maps/place/8FVC9G8F%2B6X/data=!4m2!3m1?entry=ttu")
            .putExtra(Intent.EXTRA_SUBJECT, "Zurich")
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.resolveActivity(intent, 0)!!
        val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
        Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()
        // the map is centred after a short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // centre of the plus code's area
        val center = MapControl.getCenter()
        assertEquals(47.3655625, center.lat, 1e-6)
        assertEquals(8.5249375, center.lon, 1e-6)
        val shown = LayerMapItems.getItem("link_point") as Track
        assertEquals("Zurich", shown.name)
    }
}
