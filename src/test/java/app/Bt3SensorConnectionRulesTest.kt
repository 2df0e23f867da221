package app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import o.AppContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
 * The rules of a classic Bluetooth sensor (`DefaultBt3Sensor` on `Bt3Sensor`) over a paired device
 * of Robolectric's Bluetooth shadows: a reading's first value is kept unless 0, the others only
 * when above 0, a value not a number reads as 0; a device that ends the connection is reported as
 * lost; a refused connect is reported as a failure and leaves no device remembered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Bt3SensorConnectionRulesTest.Device::class])
class Bt3SensorConnectionRulesTest {

    /** The device's side: keeps the sockets opened to it; refuses the connect when told to. */
    @Implements(BluetoothDevice::class)
    class Device : ShadowBluetoothDevice() {
        @Implementation
        public override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket {
            return super.createRfcommSocketToServiceRecord(uuid).also {
                // a refused connect: the shadow socket throws on connect once closed
                if (refuse) it.close()
                sockets.add(it)
            }
        }

        companion object {
            val sockets = CopyOnWriteArrayList<BluetoothSocket>()
            @Volatile
            var refuse = false
        }
    }

    private lateinit var sensor: DefaultBt3Sensor
    private val readings = LinkedBlockingQueue<Map<String, Any?>>()

    @Before
    fun pairDevice() {
        Device.sockets.clear()
        Device.refuse = false
        AppContext.init(RuntimeEnvironment.getApplication())
        @Suppress("DEPRECATION")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(device).setName("HRM-4")
        shadowOf(adapter).setBondedDevices(setOf(device))
        sensor = DefaultBt3Sensor(SensorContext(1004L))
        sensor.sensorContext.addListener { s -> readings.add(s.getProperties().associate { it.key to it.value }) }
    }

    private fun connect(): BluetoothSocket {
        sensor.enable("00:11:22:33:44:66")
        val until = System.currentTimeMillis() + 15_000
        while ((Device.sockets.isEmpty() || !Device.sockets[0].isConnected) && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        return Device.sockets.single()
    }

    private fun send(socket: BluetoothSocket, line: String): Map<String, Any?> {
        shadowOf(socket).inputStreamFeeder.apply {
            write("$line\n".toByteArray())
            flush()
        }
        return readings.poll(15, TimeUnit.SECONDS)!!
    }

    @Test
    fun zeroAndNegativeValuesKeepTheLastReading() {
        val socket = connect()
        assertEquals(mapOf("primary" to 72, "secondary" to 85, "decimal" to 12.5f, "auxiliary" to 210),
            send(socket, "72,85,12.5,210"))
        // zeros record nothing, but the listeners still hear of the reading
        assertEquals(mapOf("primary" to 72, "secondary" to 85, "decimal" to 12.5f, "auxiliary" to 210),
            send(socket, "0,0,0,0"))
        // a negative first value is a reading, the other negatives are not
        assertEquals(mapOf("primary" to -5, "secondary" to 85, "decimal" to 12.5f, "auxiliary" to 210),
            send(socket, "-5,-1,-2.5,-3"))
        // a value that is no number reads as 0; a value left out too
        assertEquals(mapOf("primary" to -5, "secondary" to 90, "decimal" to 12.5f, "auxiliary" to 210),
            send(socket, "x,90"))
    }

    @Test
    fun deviceEndingTheConnectionIsReportedLost() {
        val lost = CountDownLatch(1)
        sensor.callbacks().onConnectionLost = { lost.countDown() }
        val socket = connect()
        send(socket, "60")
        shadowOf(socket).inputStreamFeeder.close()
        assertTrue(lost.await(15, TimeUnit.SECONDS))
    }

    @Test
    fun refusedConnectIsAFailureAndNoDeviceIsKept() {
        Device.refuse = true
        val failed = CountDownLatch(1)
        var lost = false
        sensor.callbacks().onConnectFailure = { failed.countDown() }
        sensor.callbacks().onConnectionLost = { lost = true }
        sensor.enable("00:11:22:33:44:66")
        assertTrue(failed.await(15, TimeUnit.SECONDS))
        assertNotNull(Device.sockets.single())
        assertNull(sensor.sensorContext.deviceAddress)
        assertEquals(false, lost)
    }

    @After
    fun tearDown() {
        sensor.disable()
        Device.refuse = false
        Device.sockets.clear()
    }
}
