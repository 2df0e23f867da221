package app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import o.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice

/**
 * A classic Bluetooth sensor connects over RFCOMM to a paired device (Robolectric's Bluetooth
 * shadows) and records the readings the device sends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SensorBluetoothTest.RecordingDevice::class])
class SensorBluetoothTest {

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

    @Test
    fun readingsOfPairedDeviceAreRecorded() {
        AppContext.init(RuntimeEnvironment.getApplication())
        @Suppress("DEPRECATION")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("HRM-3")
        shadowOf(adapter).setBondedDevices(setOf(device))

        val sensor = DefaultBt3Sensor(SensorContext(1003L))
        val got = CountDownLatch(1)
        sensor.sensorContext.addListener { got.countDown() }
        var lost = false
        sensor.callbacks().onConnectionLost = { lost = true }

        sensor.enable(device.address)
        val until = System.currentTimeMillis() + 15_000
        while ((RecordingDevice.sockets.isEmpty() || !RecordingDevice.sockets[0].isConnected)
            && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        val socket = RecordingDevice.sockets.single()

        // the device sends one reading: heart rate, second value, decimal, auxiliary
        val feeder = shadowOf(socket).inputStreamFeeder
        feeder.write("72,85,12.5,210\n".toByteArray())
        feeder.flush()
        assertTrue(got.await(15, TimeUnit.SECONDS))

        val values = sensor.getProperties().associate { it.key to it.value }
        assertEquals(72, values["primary"])
        assertEquals(85, values["secondary"])
        assertEquals(12.5f, values["decimal"])
        assertEquals(210, values["auxiliary"])
        assertEquals("00:11:22:33:44:55", sensor.sensorContext.deviceAddress)
        assertEquals("HRM-3", sensor.sensorContext.deviceName)

        sensor.disable()
        feeder.close()
        assertEquals(false, lost)
    }
}
