package o

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import common.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The pole height setting: a negative height is refused and nothing is stored, zero and positive
 * heights are stored; its text field takes the value in the length units of the settings.
 */
@RunWith(RobolectricTestRunner::class)
class PoleHeightPreferenceTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .also { AppHolder.application = it.application }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit()
            .remove("KEY_S_POLE_HEIGHT")
            .remove("KEY_S_UNITS_LENGTH")
            .commit()
    }

    @Test
    fun negativeHeightIsRefusedAndPositiveStored() {
        val setting = PoleHeightPreference()
        val screen = PreferenceManager(activity).createPreferenceScreen(activity)
        val view = setting.createPreference(activity, screen) as EditTextPreference

        assertFalse(setting.onPreferenceChange(view, "-0.5"))
        assertFalse(AppSettings.hasKey("KEY_S_POLE_HEIGHT"))
        assertEquals("0", setting.resolveValue())

        assertTrue(setting.onPreferenceChange(view, "1.8"))
        assertEquals("1.8", setting.resolveValue())
    }

    @Test
    fun heightUnitFollowsLengthUnits() {
        AppSettings.put("KEY_S_UNITS_LENGTH", "2")
        assertTrue(DisplayFormatter.heightUnit().format(1.0).endsWith("ft"))
        AppSettings.put("KEY_S_UNITS_LENGTH", "0")
        assertTrue(DisplayFormatter.heightUnit().format(1.0).endsWith("m"))
    }
}
