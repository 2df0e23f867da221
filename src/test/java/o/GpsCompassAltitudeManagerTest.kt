package o

import androidx.lifecycle.Lifecycle
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.activities.AltitudeManagerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

/**
 * The GPS compass screen's menu item "altitude manager" (item 3) starts the app's action 10054,
 * which the start registers: the altitude manager opens on the tab the user had open last.
 */
@RunWith(RobolectricTestRunner::class)
class GpsCompassAltitudeManagerTest {

    private var satellites: SatellitesFragment? = null

    @Test
    fun menuItemOpensAltitudeManager() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        AppSettings.setValue("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID", 1L)
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10023") })
        val intent = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(GpsCompassActivity::class.java, intent)
        // the satellites page's resume stops at the GNSS source's hidden class lookup
        val error = runCatching { controller.setup() }.exceptionOrNull()
        assertTrue("error $error", error == null || error is ClassNotFoundException && error.message!!.startsWith("hidden class"))
        val screen = controller.get()
        satellites = (screen.findViewById<TabPager>(R.id.view_pager).adapter as FragmentPagerStateAdapter)
            .findFragment(0) as? SatellitesFragment

        // the screen's options menu, as the action bar asks for it, and its item picked
        val menu = RoboMenu(screen)
        screen.onCreateOptionsMenu(menu)
        val item = menu.findItem(3)
        assertNotNull(item)
        screen.onOptionsItemSelected(item)

        val started = shadowOf(screen).nextStartedActivity
        assertEquals(AltitudeManagerActivity::class.java.name, started.component!!.className)
        assertEquals(1L, started.getLongExtra("tabId", 0L))
    }

    @After
    fun tearDown() {
        AppSettings.remove("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID")
        satellites?.let { if (it.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) it.onStop2() }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
