package o

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.feature.stabilizedGps.StabilizedGpsActivity
import com.dradenia.locus.gis.core.MainActivityGis
import common.StabilizedGpsModel
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

/**
 * When the compass calibration is offered (`CompassCalibrationDialog.onAccuracyChanged`, reached
 * from the app's sensor listener `SensorOrientation.onAccuracyChanged`): only for the rotation
 * vector or magnetic field sensor, only at an accuracy below high, only over the main screen or the
 * GPS compass screen, and only once.
 */
@RunWith(RobolectricTestRunner::class)
class CompassCalibrationRulesTest {

    private val tag = "DIALOG_TAG_CALIBRATE SENSOR"
    private var averaging: StabilizedGpsActivity? = null

    // SensorOrientation's constructor runs the hidden class lookup, so the listener is made
    // without it (as in CompassCalibrationTest)
    private val listener: SensorOrientation by lazy {
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe")
            .apply { isAccessible = true }.get(null)
        unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
            .invoke(unsafe, SensorOrientation::class.java) as SensorOrientation
    }

    private fun report(type: Int, accuracy: Int) {
        listener.onAccuracyChanged(ShadowSensor.newInstance(type), accuracy)
        // the dialog's resume registers with the orientation sensors and stops at the same lookup
        val looper = shadowOf(Looper.getMainLooper())
        var n = 0
        while (!looper.isIdle && n++ < 100) {
            try {
                looper.runOneTask()
            } catch (e: ClassNotFoundException) {
                assertTrue(e.message, e.message!!.startsWith("hidden class"))
            }
        }
    }

    private fun shown(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag(tag)

    @Test
    fun onlyAnAccuracyBelowHighOfTheCompassSensorsOffersIt() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        report(Sensor.TYPE_ROTATION_VECTOR, SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
        assertNull(shown(main))
        report(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        assertNull(shown(main))

        // neither used up the one offer: a medium accuracy of the magnetic field sensor offers it
        report(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)
        assertNotNull(shown(main))
    }

    @Test
    fun itIsOfferedOnlyOnce() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        report(Sensor.TYPE_ROTATION_VECTOR, SensorManager.SENSOR_STATUS_UNRELIABLE)
        val first = shown(main) as CompassCalibrationDialog

        // a new offer would replace the dialog shown under its tag
        report(Sensor.TYPE_ROTATION_VECTOR, SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        assertSame(first, shown(main))
    }

    @Test
    fun anotherScreenInFrontGetsNoOffer() {
        val screen = Robolectric.buildActivity(StabilizedGpsActivity::class.java).setup().get()
        averaging = screen
        report(Sensor.TYPE_ROTATION_VECTOR, SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        assertNull(shown(screen))

        // and the offer is still there for the main screen
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        report(Sensor.TYPE_ROTATION_VECTOR, SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        assertNotNull(shown(main))
    }

    // the offer is kept for the process (an earlier test may have used it): it goes back before
    // and after each test
    @Before
    fun resetOffer() {
        CompassCalibrationDialog::class.java.getDeclaredField("lastShownMs").apply {
            isAccessible = true
            setLong(null, 0L)
        }
    }

    // as do the averaging screen's GPS listener and the projects the main screen made
    @After
    fun tearDown() {
        resetOffer()
        averaging?.let {
            GpsSourceManager.removeListener(ViewModelProvider(it).get(StabilizedGpsModel::class.java))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
