package o

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.StoreActivity
import com.dradenia.locus.features.intentHandler.DynamicLinkHandler
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Another app opens one of the app's own dynamic links: the manifest's filter finds
 * DynamicLinkHandler, which reads the deep link (a location on openstreetmap.org) and opens it on
 * the main screen, whose map is then centred on that location.
 */
@RunWith(RobolectricTestRunner::class)
class DynamicLinkTest {

    @Before
    fun setUp() = removeProjects()

    @After
    fun tearDown() = removeProjects()

    // the main screen leaves a project behind
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun dynamicLinkOpensTheMainMapOnItsLocation() {
        val deepLink = "https://www.openstreetmap.org/#map=15/50.0875/14.4213"
        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://link.trailbook.example/?link=" + Uri.encode(deepLink)))
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.resolveActivity(intent, 0)
        assertNotNull("no activity takes the app's dynamic links", found)
        assertEquals(DynamicLinkHandler::class.java.name, found!!.activityInfo.name)

        Robolectric.buildActivity(DynamicLinkHandler::class.java,
                Intent(intent).setClassName(app, found.activityInfo.name)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // the handler opens the main screen with the deep link
        val opened = shadowOf(app).nextStartedActivity
        assertNotNull("the dynamic link opened no screen", opened)
        assertEquals(MainActivityGis::class.java.name, opened.component!!.className)
        assertEquals(deepLink, opened.dataString)

        Robolectric.buildActivity(MainActivityGis::class.java, opened).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val center = MapControl.getCenter()
        assertEquals(50.0875, center.lat, 1e-6)
        assertEquals(14.4213, center.lon, 1e-6)
    }

    @Test
    fun storeLinkOpensItsStoreItem() {
        // the app's deep-link router (DeepLinkHandler) takes a store product link itself
        val deepLink = "https://store.trailbook.example/products/4711"
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://link.trailbook.example/?link=" + Uri.encode(deepLink)))
                .setClass(app, DynamicLinkHandler::class.java)
        Robolectric.buildActivity(DynamicLinkHandler::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val opened = shadowOf(app).nextStartedActivity
        assertNotNull("the store link opened no screen", opened)
        assertEquals(StoreActivity::class.java.name, opened.component!!.className)
        assertEquals(4711L, opened.getLongExtra("item_id", -1L))
    }
}
