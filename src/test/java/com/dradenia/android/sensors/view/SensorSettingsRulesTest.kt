package com.dradenia.android.sensors.view

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.SensorInfo
import app.SensorRegistry
import com.dradenia.android.sensors.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppSettings
import o.ButtonsPanel
import o.DocumentProvider
import o.NodeWriter
import o.ProjectManager
import o.ProjectsManager
import o.SensorItem
import o.SensorRepository
import o.SensorType
import o.SerializableBase
import o.ValueMap
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The sensor settings' Set rules (`SensorSettingsDialog`): a speed sensor's wheel circumference
 * outside 1000..3000 mm or left empty is refused (the dialog stays, the stored value is kept), the
 * range's edge is taken.
 */
@RunWith(RobolectricTestRunner::class)
class SensorSettingsRulesTest {

    private lateinit var dialog: DialogFragment

    private fun openSettings(): Dialog {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SensorRepository.register(SensorItem().apply {
            type = SensorType.BT4_SPD_CAD
            address = "D0:0D:12:34:56:7A"
        })
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val screen = Robolectric.buildActivity(DocumentProvider::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        // the panel header's menu, its first item: Settings
        screen.findViewById<ViewGroup>(R.id.frame_layout_profiles_inner)
            .findViewById<View>(R.id.image_button_menu).performClick()
        ShadowLooper.idleMainLooper()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        menu.layout(0, 0, 800, 2000)
        menu.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        dialog = screen.supportFragmentManager
            .findFragmentByTag("DIALOG_TAG_SENSOR_SETTINGS_DIALOG") as DialogFragment
        return dialog.requireDialog()
    }

    private fun set(view: Dialog) {
        view.findViewById<ButtonsPanel>(R.id.panel_buttons).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun stored(): SensorInfo = SerializableBase.read(SensorInfo::class.java,
        AppSettings.STORAGE.getBytes("KEY_BA_SENSORS_LIST2"))
        .single { it.sensorType == SensorType.BT4_SPD_CAD && it.deviceId == "D0:0D:12:34:56:7A" }

    @Test
    fun circumferenceOutOfRangeOrEmptyIsRefused() {
        val view = openSettings()
        val et = view.findViewById<EditText>(R.id.edit_text_circumference)

        et.setText("999")
        set(view)
        assertTrue(dialog.isAdded)
        assertEquals("Out of range", et.error?.toString())

        et.error = null
        et.setText("3001")
        set(view)
        assertTrue(dialog.isAdded)
        assertEquals("Out of range", et.error?.toString())

        et.error = null
        et.setText("")
        set(view)
        assertTrue(dialog.isAdded)
        assertNull(et.error)
        assertEquals(2070, stored().circumference)

        et.setText("3000")
        set(view)
        assertFalse(dialog.isAdded)
        assertEquals(3000, stored().circumference)
    }

    @Before
    @After
    fun tearDown() {
        for (info in SensorRegistry.sensorList()) SensorRegistry.removeSensor(info)
        AppSettings.STORAGE.remove("KEY_BA_SENSORS_LIST2")
        AppSettings.STORAGE.remove("KEY_S_SENSORS_MANAGER_LIST")
        AppSettings.STORAGE.remove("KEY_LS_SENSORS_ORDER_LIST")
        SensorRepository.release()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
