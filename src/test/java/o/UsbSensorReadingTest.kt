package o

import android.content.Context
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import app.SensorHandler
import app.SensorRegistry
import com.dradenia.android.sensors.R
import com.dradenia.locus.gis.core.MainActivityGis
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * A stored USB serial sensor (a CDC ACM GNSS receiver of Robolectric's USB shadows) connected from
 * its panel in the sensors manager (action 10706): the sensor registry starts it, its device sends
 * a reading line on its bulk input endpoint, and the reading is shown on the sensor's panel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbSensorReadingTest.RecordingUsbManager::class])
class UsbSensorReadingTest {

    /** The device's side: keeps the connections opened to it, so the test can send readings. */
    @Implements(UsbManager::class)
    class RecordingUsbManager : ShadowUsbManager() {
        @Implementation
        public override fun openDevice(device: UsbDevice): UsbDeviceConnection {
            return super.openDevice(device).also { connections.add(it) }
        }

        companion object {
            val connections = CopyOnWriteArrayList<UsbDeviceConnection>()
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
    fun readingOfConnectedUsbSensorIsShownOnItsPanel() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val device = cdcAcmDevice()
        val usbManager = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        SensorRepository.register(SensorItem().apply {
            type = SensorType.USB_GNSS
            address = device.deviceName
            name = "GNSS receiver"
        })

        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val screen = Robolectric.buildActivity(DocumentProvider::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()

        // the port is open and reads; the device sends one reading line (one 16-byte packet)
        val connector = SensorRegistry.connectorFor(SensorRegistry.sensorList().single())!!
        waitFor { connector.state() == SensorHandler.State.LISTEN }
        shadowOf(RecordingUsbManager.connections.single()).writeIncomingData("72,85,12.5,210\r\n".toByteArray())
        waitFor { connector.state() == SensorHandler.State.TRACKING_DATA }
        waitFor { screen.findViewById<TextView>(R.id.text_view_values).text.toString() == "72" }
        assertEquals("Connected", screen.findViewById<TextView>(R.id.text_view_status).text.toString())

        // disconnected from the panel
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()
        assertEquals(null, SensorRegistry.connectorFor(SensorRegistry.sensorList().single()))
    }

    @Test
    fun twoLinesOfOneReadAreTwoReadings() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val device = cdcAcmDevice()
        val usbManager = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        SensorRepository.register(SensorItem().apply {
            type = SensorType.USB_GNSS
            address = device.deviceName
            name = "GNSS receiver"
        })

        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val screen = Robolectric.buildActivity(DocumentProvider::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()

        // one 16-byte packet holds two reading lines: the later one is shown
        val connector = SensorRegistry.connectorFor(SensorRegistry.sensorList().single())!!
        waitFor { connector.state() == SensorHandler.State.LISTEN }
        shadowOf(RecordingUsbManager.connections.last()).writeIncomingData("72,85\r\n73,85,1\r\n".toByteArray())
        waitFor { screen.findViewById<TextView>(R.id.text_view_values).text.toString() == "73" }
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()
    }

    @Test
    fun usbSensorWithoutSerialDriverEndsClosed() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        // a device of a vendor's own class that no serial driver knows
        val device = usbDevice(0x1234, 0x5678, UsbConstants.USB_CLASS_VENDOR_SPEC,
            usbInterface(0, UsbConstants.USB_CLASS_VENDOR_SPEC,
                endpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 16)))
        val usbManager = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        SensorRepository.register(SensorItem().apply {
            type = SensorType.USB_GNSS
            address = device.deviceName
            name = "GNSS receiver"
        })

        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val screen = Robolectric.buildActivity(DocumentProvider::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.button_sensor_toggle).performClick()

        // the connection fails: the sensor is closed, not left connecting
        val connector = SensorRegistry.connectorFor(SensorRegistry.sensorList().single())!!
        waitFor { connector.state() == SensorHandler.State.CLOSED }
    }

    // a CDC ACM device: a communication interface and a data interface with bulk in and out
    // endpoints of 16-byte packets
    internal fun cdcAcmDevice(): UsbDevice {
        val comm = usbInterface(0, UsbConstants.USB_CLASS_COMM,
            endpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8))
        val data = usbInterface(1, UsbConstants.USB_CLASS_CDC_DATA,
            endpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 16),
            endpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 16))
        return usbDevice(0x1546, 0x01a8, UsbConstants.USB_CLASS_COMM, comm, data)
    }

    // a device of the given ids and class, with one configuration of the given interfaces
    private fun usbDevice(vendorId: Int, productId: Int, deviceClass: Int, vararg interfaces: UsbInterface): UsbDevice {
        val configuration = ReflectionHelpers.callConstructor(UsbConfiguration::class.java,
            ClassParameter.from(Int::class.javaPrimitiveType, 1), ClassParameter.from(String::class.java, "cdc"),
            ClassParameter.from(Int::class.javaPrimitiveType, 0), ClassParameter.from(Int::class.javaPrimitiveType, 50))
        ReflectionHelpers.callInstanceMethod<Any>(configuration, "setInterfaces",
            ClassParameter.from(Array<Parcelable>::class.java, arrayOf<Parcelable>(*interfaces)))
        val builder = ReflectionHelpers.callConstructor(Class.forName("android.hardware.usb.UsbDevice\$Builder"),
            ClassParameter.from(String::class.java, "/dev/bus/usb/001/002"),
            ClassParameter.from(Int::class.javaPrimitiveType, vendorId), ClassParameter.from(Int::class.javaPrimitiveType, productId),
            ClassParameter.from(Int::class.javaPrimitiveType, deviceClass),
            ClassParameter.from(Int::class.javaPrimitiveType, 0), ClassParameter.from(Int::class.javaPrimitiveType, 0),
            ClassParameter.from(String::class.java, "u-blox"), ClassParameter.from(String::class.java, "GNSS receiver"),
            ClassParameter.from(String::class.java, "1.0"),
            ClassParameter.from(Array<UsbConfiguration>::class.java, arrayOf(configuration)),
            ClassParameter.from(String::class.java, "0001"),
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(Boolean::class.javaPrimitiveType, false),
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(Boolean::class.javaPrimitiveType, false),
            ClassParameter.from(Boolean::class.javaPrimitiveType, false))
        // the system's reader of the serial number, which the device requires
        val readerClass = Class.forName("android.hardware.usb.IUsbSerialReader")
        val reader = Proxy.newProxyInstance(readerClass.classLoader, arrayOf(readerClass)) { _, method, _ ->
            if (method.name == "getSerial") "0001" else null
        }
        return ReflectionHelpers.callInstanceMethod(builder, "build", ClassParameter.from(readerClass, reader))
    }

    private fun usbInterface(id: Int, usbClass: Int, vararg endpoints: UsbEndpoint): UsbInterface {
        val usbInterface = ReflectionHelpers.callConstructor(UsbInterface::class.java,
            ClassParameter.from(Int::class.javaPrimitiveType, id), ClassParameter.from(Int::class.javaPrimitiveType, 0),
            ClassParameter.from(String::class.java, null), ClassParameter.from(Int::class.javaPrimitiveType, usbClass),
            ClassParameter.from(Int::class.javaPrimitiveType, 0), ClassParameter.from(Int::class.javaPrimitiveType, 0))
        ReflectionHelpers.callInstanceMethod<Any>(usbInterface, "setEndpoints",
            ClassParameter.from(Array<Parcelable>::class.java, arrayOf<Parcelable>(*endpoints)))
        return usbInterface
    }

    private fun endpoint(address: Int, type: Int, maxPacketSize: Int): UsbEndpoint =
        ReflectionHelpers.callConstructor(UsbEndpoint::class.java,
            ClassParameter.from(Int::class.javaPrimitiveType, address), ClassParameter.from(Int::class.javaPrimitiveType, type),
            ClassParameter.from(Int::class.javaPrimitiveType, maxPacketSize), ClassParameter.from(Int::class.javaPrimitiveType, 0))

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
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
