package o

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Another app opens a geo: location with the app: the system finds the main screen by the
 * manifest's filter, the screen hands the link to LinkHandler, and the map shows the named point
 * and is centred on it.
 */
@RunWith(RobolectricTestRunner::class)
class IntentLinkTest {

    @Test
    fun geoLinkFromAnotherAppCentresTheMainMap() {
        // the intent as another app sends it: only action and data
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:50.0875,14.4213?q=Old%20Town"))
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.resolveActivity(intent, 0)
        assertNotNull("no activity takes geo: links", found)
        assertEquals(app.packageName, found!!.activityInfo.packageName)

        val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
        val activity = Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()
        // the map is centred after a short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val center = MapControl.getCenter()
        assertEquals(50.0875, center.lat, 1e-6)
        assertEquals(14.4213, center.lon, 1e-6)
        val shown = LayerMapItems.getItem("link_point") as Track
        assertEquals("Old Town", shown.name)
        assertTrue(activity.intent.getBooleanExtra("used", false))
    }
}
