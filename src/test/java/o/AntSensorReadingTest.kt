package o

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import app.SensorHandler
import app.SensorRegistry
import com.dradenia.android.sensors.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A stored ANT+ bicycle speed sensor connected from its panel in the sensors manager (action
 * 10706): the sensor registry starts it, its handler requests access through the ANT+ plugins (the
 * stand-in in stubs/o/), the device stand-in sends its wheel revolutions and the speed worked out
 * of them with the sensor's wheel circumference is shown on the sensor's panel.
 */
@RunWith(RobolectricTestRunner::class)
class AntSensorReadingTest {

    // EventBus hands the main thread the events posted on other threads one looper message at a
    // time; a message that an earlier test's end dropped from the main looper leaves it waiting
    @Before
    fun freeMainThreadPoster() {
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster")
            .apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
    }

    @Test
    fun speedOfConnectedAntSensorIsShownOnItsPanel() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        // the ANT radio service and the ANT+ plugins are installed
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        for (name in ANT_PACKAGES) {
            packages.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name }
            })
        }
        SensorRepository.register(SensorItem().apply {
            type = SensorType.ANT_BICYCLE_SPD
            address = "12345"
            name = "Bike speed"
        })

        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val screen = Robolectric.buildActivity(DocumentProvider::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()

        // the wheel of the default circumference (2070 mm) turns twice a second: 4.14 m/s, then
        // the distance it went
        val connector = SensorRegistry.connectorFor(SensorRegistry.sensorList().single())!!
        waitFor { connector.state() == SensorHandler.State.TRACKING_DATA }
        waitFor { screen.findViewById<TextView>(R.id.text_view_values).text.toString().startsWith("4.14, ") }
        assertEquals("Connected", screen.findViewById<TextView>(R.id.text_view_status).text.toString())

        // disconnected from the panel
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()
        assertEquals(null, SensorRegistry.connectorFor(SensorRegistry.sensorList().single()))
    }

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        assertEquals(true, condition())
    }

    // the stored sensors, the installed ANT packages and the projects the main screen made go,
    // before the test (a sensors screen of an earlier test, still listening, may have stored one)
    // and after it
    @Before
    @After
    fun tearDown() {
        SensorRegistry.sensorList().forEach { SensorRegistry.removeSensor(it) }
        AppSettings.STORAGE.remove("KEY_BA_SENSORS_LIST2")
        AppSettings.STORAGE.remove("KEY_S_SENSORS_MANAGER_LIST")
        AppSettings.STORAGE.remove("KEY_LS_SENSORS_ORDER_LIST")
        SensorRepository.release()
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        ANT_PACKAGES.forEach { packages.removePackage(it) }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private companion object {
        val ANT_PACKAGES = listOf("com.dsi.ant.service.socket", "com.dsi.ant.plugins.antplus")
    }
}
