package o

import android.content.Intent
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Another app shares a location as plain text: the system finds the main screen by the
 * manifest's SEND filter, the screen hands the text to LinkHandler.handleActionSend, and the map
 * shows the point and is centred on it.
 */
@RunWith(RobolectricTestRunner::class)
class IntentsSendLocationTest {

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun sharedTextLocationIsShownOnTheMainMap() {
        // the intent as another app shares text
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "49.1951, 16.6068")
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.resolveActivity(intent, 0)
        assertNotNull("no activity takes shared text", found)
        assertEquals(app.packageName, found!!.activityInfo.packageName)

        val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
        Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()
        // the map is centred after a short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val center = MapControl.getCenter()
        assertEquals(49.1951, center.lat, 1e-6)
        assertEquals(16.6068, center.lon, 1e-6)
        val shown = LayerMapItems.getItem("link_point") as Track
        assertEquals(49.1951, shown.location.lat, 1e-6)
    }
}
