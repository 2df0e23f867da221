package o

import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import com.dradenia.locus.core.R
import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Settings changed through their preference classes are stored and read back by a new instance. */
@RunWith(RobolectricTestRunner::class)
class PrefStoredSettingsTest {

    @Test
    fun booleanSettingIsStoredAndReadBack() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        val setting = OnboardingEnabledProvider.create()
        assertEquals(true, setting.resolveValue())

        setting.setValue(false)

        assertFalse(OnboardingEnabledProvider().resolveValue())
        assertEquals(false, AppSettings.sharedPreferences.getBoolean("KEY_B_UI_ONBOARDING_ENABLED", true))
    }

    @Test
    fun listChoiceFromItsPreferenceViewIsStored() {
        val app = RuntimeEnvironment.getApplication()
        AppHolder.application = app
        val setting = PopupTapActionPreference(R.string.pref_map_item_tap_action_popup, 0)
        val screen = PreferenceManager(app).createPreferenceScreen(app)

        val view = setting.createPreference(app, screen) as ListPreference
        assertEquals("0", view.value)
        view.callChangeListener("1")

        assertEquals(1, PopupTapActionPreference(0, 0).valueAsInt())
        assertEquals(app.getString(R.string.pref_map_item_tap_action_screen),
            PopupTapActionPreference(0, 0).entryText())
    }

    @Test
    fun colourSettingOfTrackChartIsStoredAndReadBack() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        val setting = altitudeColorPref()
        assertEquals(android.graphics.Color.argb(255, 50, 50, 255), setting.resolveValue())

        setting.setValue(android.graphics.Color.RED)

        assertEquals(android.graphics.Color.RED, altitudeColorPref().resolveValue())
    }

    @Test
    fun poiGroupingSwitchedOnReachesTheMapSettings() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        val setting = PoiGroupingPreference(R.string.pref_poi_grouping, R.string.pref_poi_grouping_desc)

        setting.setValue(true)

        assertTrue(AppContext.settings().poiGroupingEnabled)
    }
}
