package o

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.UsbManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.sensors.R
import com.dradenia.android.sensors.view.DeviceChooser
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The sensors manager opened from the main screen by its action 10706: its add button opens the
 * connect-new-sensor dialog; a classic Bluetooth heart-rate belt bonded with the adapter
 * (Robolectric's Bluetooth shadows), and a USB GNSS receiver attached to the device (Robolectric's
 * USB shadows), are listed by their choosers, picked, added to the manager's list and stored; with
 * no USB device attached the USB chooser says so.
 */
@RunWith(RobolectricTestRunner::class)
class SensorPairTest {

    @Test
    fun bondedClassicBeltPickedIsAddedAndStored() {
        val screen = openManager()
        val adapter: BluetoothAdapter =
            (screen.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val belt = adapter.getRemoteDevice("00:22:D0:01:02:03")
        shadowOf(belt).setName("Polar iWL")
        shadowOf(adapter).setBondedDevices(setOf(belt))

        pickType(screen, ConnectionType.BLUETOOTH_3, SensorType.BT3_HRM_POLAR)
        val chooser = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CHOOSE_BT3_DEVICE") as DeviceChooser
        clickRow(chooser.recyclerView, 0)
        ShadowLooper.idleMainLooper()

        assertStored(screen, SensorType.BT3_HRM_POLAR, "00:22:D0:01:02:03", "Polar iWL")
    }

    @Test
    fun attachedUsbReceiverPickedIsAddedAndStored() {
        val screen = openManager()
        val device = UsbSensorReadingTest().cdcAcmDevice()
        val usbManager = screen.getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)

        pickType(screen, ConnectionType.USB, SensorType.USB_GNSS)
        val chooser = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CHOOSE_USB_DEVICE") as DeviceChooser
        clickRow(chooser.recyclerView, 0)
        ShadowLooper.idleMainLooper()

        assertStored(screen, SensorType.USB_GNSS, device.deviceName, "GNSS receiver")
    }

    @Test
    fun noAttachedUsbDeviceIsTold() {
        val screen = openManager()
        pickType(screen, ConnectionType.USB, SensorType.USB_GNSS)
        val chooser = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CHOOSE_USB_DEVICE") as DeviceChooser
        assertEquals(0, chooser.recyclerView.adapter?.itemCount ?: 0)
        assertEquals(View.VISIBLE, chooser.titleView.visibility)
        assertEquals(screen.getString(R.string.no_available_devices), chooser.titleView.text.toString())
    }

    private fun openManager(): DocumentProvider {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        return Robolectric.buildActivity(DocumentProvider::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
    }

    // the empty list's add button, then the connection type and its sensor type
    private fun pickType(screen: DocumentProvider, connection: ConnectionType, type: SensorType) {
        screen.findViewById<View>(R.id.relative_layout_profiles)
            .findViewWithTag<View>("empty_state_action_0").performClick()
        ShadowLooper.idleMainLooper()
        val connect = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CONNECT_NEW_SENSOR") as DialogFragment
        val types = findList(connect.requireDialog().window!!.decorView)
        clickRow(types, (types.adapter as MenuAdapter).items.indexOfFirst { it.tag == connection })
        clickRow(types, (types.adapter as MenuAdapter).items.indexOfFirst { it.tag == type })
        ShadowLooper.idleMainLooper()
    }

    // listed on the screen; stored and read back
    private fun assertStored(screen: DocumentProvider, type: SensorType, address: String, name: String) {
        val panel = screen.findViewById<ViewGroup>(R.id.frame_layout_profiles_inner)
        assertEquals(name, panel.findViewById<TextView>(R.id.text_view_bottom).text.toString())
        SensorRepository.release()
        val stored = SensorRepository.getSensors().single()
        assertEquals(listOf(type, address, name), listOf(stored.type, stored.address, stored.name))
    }

    private fun findList(view: View): RecyclerView {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                try {
                    return findList(view.getChildAt(i))
                } catch (e: NoSuchElementException) {
                    // look further
                }
            }
        }
        throw NoSuchElementException("no list in $view")
    }

    private fun clickRow(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    // the stored sensors and the projects the main screen made go, before the test and after it
    @Before
    @After
    fun tearDown() {
        AppSettings.STORAGE.remove("KEY_S_SENSORS_MANAGER_LIST")
        AppSettings.STORAGE.remove("KEY_LS_SENSORS_ORDER_LIST")
        SensorRepository.release()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
