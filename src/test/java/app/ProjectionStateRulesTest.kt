package app

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppSettings
import o.Location2
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * What the point projection screen (`ProjectionDialog`) keeps when it is made anew (a turn of the
 * device): its coordinates panel's start point (`CoordinatesPanel.saveState`, `restoreState`,
 * the point stored as bytes under the panel's keys) and the distance and azimuth typed, so that
 * computing afterwards projects from the same start without anything typed again.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectionStateRulesTest {

    private val bearingKey = "KEY_B_SENSORS_BEARING_TRUE"
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        AppSettings.getInstance().remove(bearingKey)
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun open(start: Location2): ActivityController<ProjectionDialog> {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).also { controllers.add(it) }.setup().get()
        ProjectionDialog.startForResult(main, 20060, 10103, start, "Start")
        var started = shadowOf(main).nextStartedActivityForResult
        while (started.intent.component?.className != ProjectionDialog::class.java.name) {
            started = shadowOf(main).nextStartedActivityForResult
        }
        val controller = Robolectric.buildActivity(ProjectionDialog::class.java, started.intent)
        controllers.add(controller)
        // the orientation sensors' start stops at the hidden class lookup; the screen is made by then
        val failure = runCatching { controller.setup() }.exceptionOrNull()
        assertTrue(failure.toString(), failure == null || failure.message!!.startsWith("hidden class"))
        ShadowLooper.idleMainLooper()
        return controller
    }

    @Test
    fun aScreenMadeAnewProjectsFromTheSameStartWithTheTypedValues() {
        AppSettings.getInstance().put(bearingKey, true)
        val controller = open(Location2(48.2, 16.37))
        controller.get().findViewById<EditText>(R.id.et_distance).setText("2000")
        controller.get().findViewById<EditText>(R.id.et_azimuth).setText("0")

        val failure = runCatching { controller.recreate() }.exceptionOrNull()
        assertTrue(failure.toString(), failure == null || failure.message!!.startsWith("hidden class"))
        ShadowLooper.idleMainLooper()
        val screen = controller.get()
        screen.window.decorView.findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        val lat = result.getDoubleExtra("EXTRA_LAT", 0.0)
        val lon = result.getDoubleExtra("EXTRA_LON", 0.0)
        // 2000 m due north of 48.2° N, 16.37° E (the reference distance and bearing of the system)
        val d = FloatArray(2)
        android.location.Location.distanceBetween(48.2, 16.37, lat, lon, d)
        assertEquals(2000.0, d[0].toDouble(), 0.5)
        assertEquals(16.37, lon, 1e-9)
        assertEquals(48.2 + 2000.0 / 111180.0, lat, 1e-4)
    }
}
