package com.dradenia.android.sensors.view

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.gis.core.MainActivityGis
import o.ConnectionType
import o.MenuAdapter
import o.ProjectManager
import o.ProjectsManager
import o.SensorType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * What the connect-new-sensor dialog (`ConnectNewSensorDialog`) offers and opens: Bluetooth LE
 * only on a device with Bluetooth LE, the connection types in their fixed order and no network
 * type; a type's page starts with its header and Bluetooth LE keeps its custom devices under a
 * second header; a USB model opens the USB device chooser, an ANT+ model opens no chooser without
 * the ANT radio service, and either closes the dialog.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectNewSensorChoiceRulesTest {

    private lateinit var main: MainActivityGis

    private fun open(ble: Boolean): Pair<DialogFragment, RecyclerView> {
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble)
        ConnectNewSensorDialog().show(main.supportFragmentManager, "DIALOG_TAG_CONNECT_NEW_SENSOR")
        ShadowLooper.idleMainLooper()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CONNECT_NEW_SENSOR") as DialogFragment
        return dialog to findList(dialog.requireDialog().window!!.decorView)
    }

    private fun tags(list: RecyclerView) = (list.adapter as MenuAdapter).items.map { it.tag }

    @Test
    fun connectionTypesFollowTheDevice() {
        val (_, withoutBle) = open(ble = false)
        assertEquals(listOf(ConnectionType.BLUETOOTH_3, ConnectionType.ANT, ConnectionType.USB), tags(withoutBle))

        val (_, withBle) = open(ble = true)
        assertEquals(listOf(ConnectionType.BLUETOOTH_4, ConnectionType.BLUETOOTH_3, ConnectionType.ANT,
            ConnectionType.USB), tags(withBle))
    }

    @Test
    fun bluetoothLePageGroupsCustomDevices() {
        val (_, list) = open(ble = true)
        clickRow(list, 0)
        val tags = tags(list)
        // the headers carry no sensor type
        assertFalse(tags[0] is SensorType)
        val headers = tags.indices.filter { tags[it] !is SensorType }
        assertEquals(2, headers.size)
        val custom = headers[1]
        assertTrue(tags.indexOf(SensorType.BT4_HRM) in 1 until custom)
        assertTrue(tags.indexOf(SensorType.BT4_SPD_CAD) in 1 until custom)
        assertTrue(tags.indexOf(SensorType.BT4_MI_BAND) > custom)
        assertTrue(tags.filterIsInstance<SensorType>().all { it.connectionType == ConnectionType.BLUETOOTH_4 })
    }

    @Test
    fun modelOpensItsChooserAndClosesTheDialog() {
        val (usbDialog, usbList) = open(ble = false)
        clickRow(usbList, tags(usbList).indexOf(ConnectionType.USB))
        assertEquals(SensorType.USB_GNSS, tags(usbList)[1])
        clickRow(usbList, 1)
        ShadowLooper.idleMainLooper()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CHOOSE_USB_DEVICE"))
        assertFalse(usbDialog.isAdded)

        val (antDialog, antList) = open(ble = false)
        val before = main.supportFragmentManager.fragments.toSet()
        clickRow(antList, tags(antList).indexOf(ConnectionType.ANT))
        clickRow(antList, tags(antList).indexOf(SensorType.ANT_HEART_RATE_MONITOR))
        ShadowLooper.idleMainLooper()
        assertFalse(antDialog.isAdded)
        // nothing opened in its place
        assertTrue((main.supportFragmentManager.fragments.toSet() - before).isEmpty())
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
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    // the main screens leave projects behind
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
