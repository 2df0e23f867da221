package o

import android.view.KeyEvent
import androidx.preference.PreferenceManager
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The expert settings: immersive mode as the main screen reads it, and the keys bound to a
 * hardware button action, changed on its settings view, stored and read back.
 */
@RunWith(RobolectricTestRunner::class)
class PrefsHardwareButtonsTest {

    @Test
    fun immersiveModeAndActionKeysAreStoredAndReadBack() {
        val app = RuntimeEnvironment.getApplication()
        AppHolder.application = app

        assertFalse(HardwareButtonPrefs.prefs().isEnabled)
        HardwareButtonPrefs.immersiveMode.setValue(true)
        assertTrue(HardwareButtonPrefs.prefs().isEnabled)

        // default keys of zoom in: plus, volume up, and equals with shift
        val zoomIn = HardwareButtonPrefs.zoomIn()
        val keys = ActionValues("")
        keys.setValue(zoomIn.resolveValue())
        assertEquals(listOf(
                ActionValues.Item(KeyEvent.KEYCODE_PLUS, false),
                ActionValues.Item(KeyEvent.KEYCODE_VOLUME_UP, false),
                ActionValues.Item(KeyEvent.KEYCODE_EQUALS, true)), keys.parse())

        // a new binding typed on the settings view is stored under the action's key
        val screen = PreferenceManager(app).createPreferenceScreen(app)
        val view = zoomIn.createPreference(app, screen) as EditTextPreference
        view.callChangeListener(ActionValues("ZOOM_IN").apply { addKeyCode(KeyEvent.KEYCODE_Z) }.key())

        val readBack = ActionValues("")
        readBack.setValue(HardwareButtonActionPref(0, 0, "KEY_S_HARDWARE_BUTTONS_ACTION_MAP_ZOOM_IN", "").resolveValue())
        assertEquals(listOf(ActionValues.Item(KeyEvent.KEYCODE_Z, false)), readBack.parse())
    }
}
