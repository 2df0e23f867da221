package com.dradenia.android.sensors

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.sensors.bluetooth.bt4.Bt4DeviceChooser
import com.dradenia.android.sensors.view.ConnectNewSensorDialog
import com.dradenia.locus.gis.core.MainActivityGis
import o.ConnectionType
import o.DeviceEvents
import o.MenuAdapter
import o.ProjectManager
import o.ProjectsManager
import o.SensorType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.TimeUnit

/**
 * The connect-new-sensor dialog, opened on the main screen, offers Bluetooth LE and its heart-rate
 * monitor; picked, they open the Bluetooth LE device chooser, which scans with the adapter's LE
 * scanner (Robolectric's shadow), lists the heart-rate strap it finds once, and hands the picked
 * device on as the selection event.
 */
@RunWith(RobolectricTestRunner::class)
class BleDeviceChooserScanTest {

    private val selected = ArrayList<DeviceEvents.Bt4DeviceSelected>()

    @Subscribe
    fun onEvent(event: DeviceEvents.Bt4DeviceSelected) {
        selected.add(event)
    }

    @Before
    fun setUp() = removeProjects()

    @Test
    fun heartRateSensorIsScannedListedAndPicked() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val adapter: BluetoothAdapter =
            (main.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        EventBus.getDefault().register(this)

        // connection type Bluetooth LE, then its heart-rate monitor
        ConnectNewSensorDialog().show(main.supportFragmentManager, "DIALOG_TAG_CONNECT_NEW_SENSOR")
        ShadowLooper.idleMainLooper()
        val connect = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CONNECT_NEW_SENSOR")!!
        val types = findList((connect as androidx.fragment.app.DialogFragment).requireDialog().window!!.decorView)
        assertEquals(ConnectionType.BLUETOOTH_4, (types.adapter as MenuAdapter).items[0].tag)
        clickRow(types, 0)
        val models = (types.adapter as MenuAdapter).items
        val hrm = models.indexOfFirst { it.tag == SensorType.BT4_HRM }
        clickRow(types, hrm)
        ShadowLooper.idleMainLooper()

        val chooser = main.supportFragmentManager
            .findFragmentByTag("DIALOG_TAG_CHOOSE_BT4_DEVICE") as Bt4DeviceChooser
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val callback = scanner.scanCallbacks.single()

        // a heart-rate strap advertises the Heart Rate service (0x180D) and its name, twice
        val name = "HRM-Pro"
        val record = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, (name.length + 1).toByte(), 0x09) +
            name.toByteArray()
        val scanRecord = ReflectionHelpers.callStaticMethod<ScanRecord>(ScanRecord::class.java,
            "parseFromBytes", ClassParameter.from(ByteArray::class.java, record))
        val device = adapter.getRemoteDevice("C0:FF:EE:12:34:56")
        shadowOf(device).setName(name)
        @Suppress("DEPRECATION")
        val result = ScanResult(device, scanRecord, -60, 0L)
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        ShadowLooper.idleMainLooper()

        val list: RecyclerView = chooser.recyclerView
        val items = (list.adapter as MenuAdapter).items
        assertEquals(1, items.size)
        assertEquals(name, items[0].title.toString())
        assertEquals("C0:FF:EE:12:34:56", items[0].address)
        assertEquals(View.GONE, chooser.titleView.visibility)

        // the user picks the device
        clickRow(list, 0)
        ShadowLooper.idleMainLooper()

        assertEquals(1, selected.size)
        assertEquals("C0:FF:EE:12:34:56", selected[0].result.device.address)
        assertEquals(SensorType.BT4_HRM.id, selected[0].sensorTypeId)
        assertTrue(chooser.isRemoving || !chooser.isAdded)

        // the scan ends after its 15 seconds
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertTrue(scanner.scanCallbacks.isEmpty())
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

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        removeProjects()
    }

    // the main screen leaves a project behind
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
