package app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.hardware.GeomagneticField
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppSettings
import o.Location2
import o.PrefsRegistry
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import kotlin.math.cos
import kotlin.math.sin

/**
 * What the point projection screen (`ProjectionDialog`) computes from its start point, distance
 * and azimuth: a distance of zero or none is refused and the screen stays open; a negative
 * azimuth goes the other way round and is described as the full-circle azimuth; an azimuth typed
 * as magnetic (true bearing off) is turned by the declination at the start point; a result
 * without both coordinates is no point.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectionDialogRulesTest {

    private val bearingKey = "KEY_B_SENSORS_BEARING_TRUE"
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        AppSettings.getInstance().remove(bearingKey)
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        // the main screen leaves a project behind (free limit: one project)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // the screen as the program starts it for the start point [start]
    private fun open(start: Location2): ProjectionDialog {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).also { controllers.add(it) }.setup().get()
        ProjectionDialog.startForResult(main, 20060, 10103, start, "Start")
        var started = shadowOf(main).nextStartedActivityForResult
        while (started.intent.component?.className != ProjectionDialog::class.java.name) {
            started = shadowOf(main).nextStartedActivityForResult
        }
        val controller = Robolectric.buildActivity(ProjectionDialog::class.java, started.intent)
        controllers.add(controller)
        // its start registers with the orientation sensors, whose SensorOrientation stops at the
        // hidden class lookup; the screen is made by then
        val failure = runCatching { controller.setup() }.exceptionOrNull()
        assertTrue(failure.toString(), failure == null || failure.message!!.startsWith("hidden class"))
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    private fun compute(screen: Activity, distance: String, azimuth: String) {
        screen.findViewById<EditText>(R.id.et_distance).setText(distance)
        screen.findViewById<EditText>(R.id.et_azimuth).setText(azimuth)
        screen.window.decorView.findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun zeroOrNoDistanceIsRefused() {
        val screen = open(Location2(50.0, 14.0))
        compute(screen, "0", "90")
        assertFalse(screen.isFinishing)
        assertNotNull(screen.findViewById<EditText>(R.id.et_distance).error)

        compute(screen, "", "90")
        assertFalse(screen.isFinishing)

        compute(screen, "1000", "90")
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun negativeAzimuthGoesTheOtherWayAndIsDescribedOnTheFullCircle() {
        val screen = open(Location2(50.0, 14.0))
        compute(screen, "1000", "-90")
        val result = shadowOf(screen).resultIntent
        // 1000 m west: 1000 / (111 320 * cos 50°) degrees of longitude
        assertEquals(14.0 - 1000 / (111320 * cos(Math.toRadians(50.0))), result.getDoubleExtra("EXTRA_LON", 0.0), 2e-4)
        assertEquals(50.0, result.getDoubleExtra("EXTRA_LAT", 0.0), 1e-4)
        val desc = result.getStringExtra("EXTRA_DESC")!!
        assertTrue(desc, desc.endsWith("270.0°"))
    }

    @Test
    fun magneticAzimuthIsTurnedByTheDeclination() {
        AppSettings.getInstance().put(bearingKey, false)
        assertFalse(PrefsRegistry.sensorsBearingTrue.getValue())
        val screen = open(Location2(50.0, 14.0))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.colored_hint_view_true_azimuth).visibility)
        compute(screen, "10000", "0")
        val result = shadowOf(screen).resultIntent

        // magnetic north at the start point lies the declination east of true north
        val declination = Math.toRadians(GeomagneticField(50f, 14f, 0f, System.currentTimeMillis()).declination.toDouble())
        val east = 10000 * sin(declination) / (111320 * cos(Math.toRadians(50.0)))
        val north = 10000 * cos(declination) / 111200
        assertTrue(Math.abs(east) > 5e-3)
        assertEquals(14.0 + east, result.getDoubleExtra("EXTRA_LON", 0.0), 1e-3)
        assertEquals(50.0 + north, result.getDoubleExtra("EXTRA_LAT", 0.0), 1e-3)
    }

    @Test
    fun resultWithoutBothCoordinatesIsNoPoint() {
        assertNull(ProjectionDialog.parseResult(null))
        assertNull(ProjectionDialog.parseResult(Intent().putExtra("EXTRA_LAT", 50.0)))
        assertNull(ProjectionDialog.parseResult(Intent().putExtra("EXTRA_LAT", 0.0).putExtra("EXTRA_LON", 14.0)))
        val point = ProjectionDialog.parseResult(Intent().putExtra("EXTRA_LAT", 50.0).putExtra("EXTRA_LON", 14.0))
        assertEquals(14.0, point!!.location.longitude, 1e-9)
    }
}
