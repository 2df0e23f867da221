package app

import android.content.Context
import o.AppContext
import o.SensorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules of the sensor handlers' base `SensorHandler` (the USB sensors' adapter stands on it):
 * a connection is opened only from the closed state; a connected device gives the sensor its
 * address and name and the handler tracks data, ready once each active value pusher is done;
 * closing and connecting start the pushers again, and each state change is told to the host once.
 */
@RunWith(RobolectricTestRunner::class)
class SensorHandlerRulesTest {

    private class Host : SensorHost {
        override val sensor = SensorInfo().apply { sensorType = SensorType.USB_GNSS }
        lateinit var handler: SensorHandler
        val states = ArrayList<SensorHandler.State>()

        override fun onStateChanged() {
            states.add(handler.state)
        }

        override fun onContentChanged() {}
    }

    private class ValuePusher(private val active: Boolean) : Pusher<Int> {
        var done = false
        var starts = 0

        override fun isActive() = active

        override fun isDone() = done

        override fun start() {
            starts++
        }
    }

    private val host = Host()
    private val active = ValuePusher(true)
    private val inactive = ValuePusher(false)
    private var opened = 0
    private val handler = object : SensorHandler(host) {
        override fun doOpen(context: Context) {
            opened++
            changeState(State.CONNECTING)
        }

        override fun createPushers(): Array<Pusher<*>> = arrayOf(active, inactive)
    }

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        host.handler = handler
    }

    @Test
    fun opensOnlyWhenClosed() {
        handler.open()
        handler.open()
        assertEquals(1, opened)
        handler.close()
        handler.close()
        handler.open()
        assertEquals(2, opened)
        assertEquals(listOf(SensorHandler.State.CONNECTING, SensorHandler.State.CLOSED,
            SensorHandler.State.CONNECTING), host.states)
    }

    @Test
    fun readyOnceActivePushersDone() {
        handler.open()
        handler.onDeviceConnected("GNSS 5", "1234:5678")
        assertEquals(SensorHandler.State.TRACKING_DATA, handler.state)
        assertEquals("1234:5678", host.sensor.deviceId)
        assertEquals("GNSS 5", host.sensor.displayName())
        assertFalse(handler.isReady())
        active.done = true
        assertTrue(handler.isReady())
        assertEquals(listOf(active), handler.donePushers().toList())

        // closed: the pushers start again
        handler.close()
        assertEquals(1, active.starts)
        assertEquals(1, inactive.starts)
        assertFalse(handler.isReady())
    }
}
