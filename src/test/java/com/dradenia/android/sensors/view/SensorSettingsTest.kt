package com.dradenia.android.sensors.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.SensorInfo
import app.SensorRegistry
import com.dradenia.android.sensors.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.hardware.external.AntChannelSettingsDialog
import com.dradenia.locus.hardware.external.BtSensorSettingsDialog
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A Bluetooth LE speed and cadence sensor in the sensors manager (opened from the main screen by
 * its action 10706): its panel menu's Settings opens the sensor settings, whose wheel
 * circumference typed there is stored by the sensor registry and read back from the settings.
 */
@RunWith(RobolectricTestRunner::class)
class SensorSettingsTest {

    @Test
    fun circumferenceTypedStoredAndReadBack() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SensorRepository.register(SensorItem().apply {
            type = SensorType.BT4_SPD_CAD
            address = "D0:0D:12:34:56:79"
        })
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(DocumentProvider::class.java, intent).setup().get()

        // the panel header's menu, its first item: Settings
        screen.findViewById<ViewGroup>(R.id.frame_layout_profiles_inner)
            .findViewById<View>(R.id.image_button_menu).performClick()
        ShadowLooper.idleMainLooper()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        menu.layout(0, 0, 800, 2000)
        menu.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager
            .findFragmentByTag("DIALOG_TAG_SENSOR_SETTINGS_DIALOG") as DialogFragment
        val view = dialog.requireDialog()
        val etCircumference = view.findViewById<EditText>(R.id.edit_text_circumference)
        assertEquals("2070", etCircumference.text.toString())
        etCircumference.setText("2100")
        view.findViewById<ButtonsPanel>(R.id.panel_buttons).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isAdded)

        // stored by the registry, read back from the app's settings
        val stored = SerializableBase.read(SensorInfo::class.java,
            AppSettings.STORAGE.getBytes("KEY_BA_SENSORS_LIST2"))
            .single { it.sensorType == SensorType.BT4_SPD_CAD && it.deviceId == "D0:0D:12:34:56:79" }
        assertEquals(2100, stored.circumference)
    }

    @Test
    fun btSettingsMadeAnewWithoutListenerCloses() {
        val first = Robolectric.buildActivity(DocumentProvider::class.java).setup()
        BtSensorSettingsDialog().apply {
            setListener(object : BtSensorSettingsDialog.SensorSettingsListener {
                override fun isCircumferenceEnabled() = false
                override fun getCircumference() = 0f
                override fun setCircumference(circumference: Float) {}
                override fun close() {}
                override fun isRefreshable() = false
                override fun getIconRes() = 0
            })
        }.show(first.get().supportFragmentManager, "bt")
        ShadowLooper.idleMainLooper()
        val state = Bundle()
        first.saveInstanceState(state)
        first.pause().stop().destroy()

        // the system makes the screen and its dialog anew from the saved state
        val screen = Robolectric.buildActivity(DocumentProvider::class.java).setup(state).get()
        ShadowLooper.idleMainLooper()
        assertNull(screen.supportFragmentManager.findFragmentByTag("bt"))
    }

    @Test
    fun antSettingsWithoutListenerCloses() {
        val screen = Robolectric.buildActivity(DocumentProvider::class.java).setup().get()
        // as the system makes it anew from saved state, with no listener set
        AntChannelSettingsDialog().show(screen.supportFragmentManager, "ant")
        ShadowLooper.idleMainLooper()
        assertNull(screen.supportFragmentManager.findFragmentByTag("ant"))
    }

    // the stored sensors of the manager and of the registry and the projects the main screen made
    // go, before the test and after it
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
