package o

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

/**
 * The compass calibration dialog: the GPS compass screen is opened from the main screen by the
 * app's action 10023, and the orientation sensor (a sensor of Robolectric's sensor shadow) reports
 * low accuracy to the app's sensor listener, SensorOrientation, which offers the calibration.
 * SensorOrientation can't be constructed here (its constructor runs the hidden class lookup), so
 * the test takes one made without its constructor; the dialog's resume registers with the
 * orientation sensors and stops at the same lookup.
 */
@RunWith(RobolectricTestRunner::class)
class CompassCalibrationTest {

    @Test
    fun lowAccuracyOnCompassScreenShowsCalibration() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10023") })
        val intent = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(GpsCompassActivity::class.java, intent)
        runCatching { controller.setup() }
        val screen = controller.get()

        // the rotation vector sensor reports low accuracy to the app's sensor listener
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val listener = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
            .invoke(unsafe, SensorOrientation::class.java) as SensorOrientation
        listener.onAccuracyChanged(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        idle()

        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CALIBRATE SENSOR") as CompassCalibrationDialog
        assertTrue(dialog.dialog!!.isShowing)
        val message = screen.getString(R.string.compass_calibrate_recommended)
        val texts = ArrayList<String>()
        collectTexts(dialog.dialog!!.window!!.decorView, texts)
        assertTrue(texts.toString(), texts.contains(message))
        assertEquals(screen.getString(R.string.compass), texts.first { it == screen.getString(R.string.compass) })
    }

    // The main looper's tasks; after the hidden lookup's failure the pager's layouts fail (its
    // adapter's transaction was left unfinished), and the dialog's resume stops at the same lookup.
    private fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        var n = 0
        while (!looper.isIdle && n++ < 100) {
            try {
                looper.runOneTask()
            } catch (e: IllegalStateException) {
            } catch (e: ClassNotFoundException) {
                assertTrue(e.message, e.message!!.startsWith("hidden class"))
            }
        }
    }

    private fun collectTexts(view: android.view.View, out: MutableList<String>) {
        if (view is TextView) out.add(view.text.toString())
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    // the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
