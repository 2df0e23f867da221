package o

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.dradenia.android.sensors.R
import com.dradenia.locus.gis.core.MainActivityGis
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A Garmin Varia radar in the sensors manager (opened from the main screen by its action 10706):
 * its panel menu's Settings opens the radar settings, whose changed name and alerts are stored
 * with the Set button and read back.
 */
@RunWith(RobolectricTestRunner::class)
class RadarSettingsTest {

    @Test
    fun radarSettingsChangedAndReadBack() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val radar = SensorItem().apply {
            type = SensorType.BT4_BICYCLE_RADAR
            address = "D0:0D:12:34:56:78"
        }
        SensorRepository.register(radar)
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
        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SENSOR_SETTINGS_DIALOG") as DialogFragment
        val view = dialog.requireView()
        assertTrue(view.findViewById<CheckBox>(R.id.checkbox_notify_clear).isChecked)
        view.findViewById<EditText>(R.id.edit_text_name).setText("Rear radar")
        view.findViewById<CheckBox>(R.id.checkbox_turn_screen_high_threat).isChecked = true
        view.findViewById<CheckBox>(R.id.checkbox_notify_clear).isChecked = false
        view.findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isAdded)

        // stored, read back
        SensorRepository.release()
        val stored = SensorStorage.radars.find(radar.id)!!
        assertEquals("Rear radar", stored.getName())
        assertTrue(stored.isTurnScreenHighThreat())
        assertFalse(stored.isNotifyClear())
        assertFalse(stored.isTurnScreenLowThreat())
        assertTrue(stored.isNotifyLowThreat())
    }

    @Test
    fun unchangedNameIsKeptOnSet() {
        val radar = SensorItem().apply {
            type = SensorType.BT4_BICYCLE_RADAR
            address = "D0:0D:12:34:56:79"
            name = "Rear radar"
        }
        SensorRepository.register(radar)
        val screen = Robolectric.buildActivity(DocumentProvider::class.java).setup().get()
        RadarSettingsDialog.show(screen, SensorStorage.radars.find(radar.id)!!)
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SENSOR_SETTINGS_DIALOG") as DialogFragment
        dialog.requireView().findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        SensorRepository.release()
        assertEquals("Rear radar", SensorStorage.radars.find(radar.id)!!.getName())
    }

    @Test
    fun removedRadarsAlertsNotTakenByNextSensor() {
        val removed = SensorItem().apply {
            type = SensorType.BT4_BICYCLE_RADAR
            address = "D0:0D:12:34:56:7A"
        }
        SensorRepository.register(removed)
        SensorStorage.radars.save(SensorStorage.radars.find(removed.id)!!.apply { setNotifyClear(false) })
        SensorRepository.remove(removed)

        val radar = SensorItem().apply {
            type = SensorType.BT4_BICYCLE_RADAR
            address = "D0:0D:12:34:56:7B"
        }
        SensorRepository.register(radar)
        val notifyClear = SensorStorage.radars.find(radar.id)!!.isNotifyClear()
        for (name in listOf("TURN_SCREEN_LOW", "NOTIFY_LOW", "TURN_SCREEN_HIGH", "NOTIFY_HIGH", "NOTIFY_CLEAR")) {
            AppSettings.STORAGE.remove(RadarStorage.key(removed.id, name))
        }
        assertTrue(notifyClear)
    }

    @Test
    fun heldPageIsReportedOnceWithTheNextPacket() {
        val state = app.LiveValue(app.RadarState(0, emptyList()))
        val parser = app.RadarParser(state)
        val packet = android.bluetooth.BluetoothGattCharacteristic(java.util.UUID.randomUUID(), 0, 0)
        fun receive(vararg bytes: Int) {
            packet.setValue(ByteArray(bytes.size) { bytes[it].toByte() })
            parser.handle(packet)
        }
        // a page of five threats is held back, then reported with the one of the next packet
        receive(1, 1, 0, 36, 2, 0, 72, 3, 0, 108, 4, 0, 144, 5, 0, 180)
        receive(1, 6, 0, 36)
        assertEquals(6, state.current().threats().size)
        // the next packet holds one threat, reported alone
        receive(1, 7, 0, 36)
        assertEquals(1, state.current().threats().size)
    }

    // the stored sensor and its settings and the projects the main screen made go, before the test
    // (a sensors screen of an earlier test, still listening, may have stored one) and after it
    @Before
    @After
    fun tearDown() {
        for (sensor in SensorRepository.getSensors()) {
            for (name in listOf("TURN_SCREEN_LOW", "NOTIFY_LOW", "TURN_SCREEN_HIGH", "NOTIFY_HIGH", "NOTIFY_CLEAR")) {
                AppSettings.STORAGE.remove(RadarStorage.key(sensor.id, name))
            }
        }
        AppSettings.STORAGE.remove("KEY_S_SENSORS_MANAGER_LIST")
        AppSettings.STORAGE.remove("KEY_LS_SENSORS_ORDER_LIST")
        SensorRepository.release()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
