package o

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.view.View
import android.widget.TextView
import app.SensorHandler
import app.SensorRegistry
import com.dradenia.android.sensors.R
import com.dradenia.locus.gis.core.MainActivityGis
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowLooper

/**
 * A stored classic Bluetooth heart-rate sensor connected from its panel in the sensors manager
 * (action 10706): the sensor registry starts it, its device (Robolectric's Bluetooth shadows)
 * sends a reading, and the reading is shown on the sensor's panel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SensorReadingTest.RecordingDevice::class])
class SensorReadingTest {

    /** The device's side: keeps the sockets opened to it, so the test can send readings. */
    @Implements(BluetoothDevice::class)
    class RecordingDevice : ShadowBluetoothDevice() {
        @Implementation
        public override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket {
            return super.createRfcommSocketToServiceRecord(uuid).also { sockets.add(it) }
        }

        companion object {
            val sockets = CopyOnWriteArrayList<BluetoothSocket>()
        }
    }

    // EventBus hands the main thread the events posted on other threads one looper message at a
    // time; a message that an earlier test's end dropped from the main looper leaves it waiting
    @Before
    fun freeMainThreadPoster() {
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster")
            .apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
    }

    @Test
    fun readingOfConnectedSensorIsShownOnItsPanel() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        @Suppress("DEPRECATION")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("Polar H7")
        shadowOf(adapter).setBondedDevices(setOf(device))
        SensorRepository.register(SensorItem().apply {
            type = SensorType.BT3_HRM_POLAR
            address = device.address
            name = "Polar H7"
        })

        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val screen = Robolectric.buildActivity(DocumentProvider::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()

        // the device accepts the connection and sends one reading
        waitFor { RecordingDevice.sockets.isNotEmpty() && RecordingDevice.sockets[0].isConnected }
        val feeder = shadowOf(RecordingDevice.sockets.single()).inputStreamFeeder
        feeder.write("72,85,12.5,210\n".toByteArray())
        feeder.flush()
        val connector = SensorRegistry.connectorFor(SensorRegistry.sensorList().single())!!
        waitFor { connector.state() == SensorHandler.State.TRACKING_DATA }
        waitFor { screen.findViewById<TextView>(R.id.text_view_values).text.toString() == "72" }
        assertEquals("Connected", screen.findViewById<TextView>(R.id.text_view_status).text.toString())

        // disconnected from the panel
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()
        feeder.close()
        assertEquals(null, SensorRegistry.connectorFor(SensorRegistry.sensorList().single()))
    }

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        assertEquals(true, condition())
    }

    // the stored sensors and the projects the main screen made go, before the test
    // (a sensors screen of an earlier test, still listening, may have stored one) and after it
    @Before
    @After
    fun tearDown() {
        SensorRegistry.sensorList().forEach { SensorRegistry.removeSensor(it) }
        AppSettings.STORAGE.remove("KEY_BA_SENSORS_LIST2")
        AppSettings.STORAGE.remove("KEY_S_SENSORS_MANAGER_LIST")
        AppSettings.STORAGE.remove("KEY_LS_SENSORS_ORDER_LIST")
        SensorRepository.release()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
