package o

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.sensors.R
import com.dradenia.android.sensors.bluetooth.bt4.Bt4DeviceChooser
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The sensors manager opened from the main screen by its action 10706: its add button opens the
 * connect-new-sensor dialog, and a Bluetooth LE heart-rate strap found and picked there (from
 * Robolectric's Bluetooth shadows) is added to the manager's list of sensors, stored and read back.
 */
@RunWith(RobolectricTestRunner::class)
class SensorsManagerTest {

    @Test
    fun heartRateStrapPickedIsAddedAndStored() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DocumentProvider::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(DocumentProvider::class.java, intent).setup().get()
        assertEquals(0, SensorRepository.getSensors().size)

        val adapter: BluetoothAdapter =
            (screen.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(screen.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)

        // the empty list's add button: Bluetooth LE, then its heart-rate monitor
        screen.findViewById<View>(R.id.relative_layout_profiles)
            .findViewWithTag<View>("empty_state_action_0").performClick()
        ShadowLooper.idleMainLooper()
        val connect = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CONNECT_NEW_SENSOR") as DialogFragment
        val types = findList(connect.requireDialog().window!!.decorView)
        clickRow(types, (types.adapter as MenuAdapter).items.indexOfFirst { it.tag == ConnectionType.BLUETOOTH_4 })
        clickRow(types, (types.adapter as MenuAdapter).items.indexOfFirst { it.tag == SensorType.BT4_HRM })
        ShadowLooper.idleMainLooper()

        // the strap advertises the Heart Rate service (0x180D) and its name
        val chooser = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CHOOSE_BT4_DEVICE") as Bt4DeviceChooser
        val name = "HRM-Pro"
        val record = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, (name.length + 1).toByte(), 0x09) +
            name.toByteArray()
        val scanRecord = ReflectionHelpers.callStaticMethod<ScanRecord>(ScanRecord::class.java,
            "parseFromBytes", ClassParameter.from(ByteArray::class.java, record))
        @Suppress("DEPRECATION")
        val result = ScanResult(adapter.getRemoteDevice("C0:FF:EE:12:34:56"), scanRecord, -60, 0L)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
            .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        ShadowLooper.idleMainLooper()
        clickRow(chooser.recyclerView, 0)
        ShadowLooper.idleMainLooper()

        // listed on the screen
        val panel = screen.findViewById<ViewGroup>(R.id.frame_layout_profiles_inner)
        assertEquals(name, panel.findViewById<TextView>(R.id.text_view_bottom).text.toString())
        assertEquals(View.VISIBLE, panel.visibility)
        // listed again on a reload, the list stands once
        screen.onEvent(SensorEvent.Reload())
        assertEquals(1, panel.childCount)

        // stored, read back
        SensorRepository.release()
        val stored = SensorRepository.getSensors().single()
        assertEquals(SensorType.BT4_HRM, stored.type)
        assertEquals("C0:FF:EE:12:34:56", stored.address)
        assertEquals(name, stored.name)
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

    // the stored sensors and the projects the main screen made go, before the test
    // (a sensors screen of an earlier test, still listening, may have stored one) and after it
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
