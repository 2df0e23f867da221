package o

import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import com.dradenia.locus.core.R
import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Units chosen on the settings screen reach the formatter, and units changed there reach the screen. */
@RunWith(RobolectricTestRunner::class)
class SelectionUnitsSettingsTest {

    @Test
    fun energyUnitsChangedInFormatterAreShownOnTheirSetting() {
        val app = RuntimeEnvironment.getApplication()
        AppHolder.application = app
        val screen = PreferenceManager(app).createPreferenceScreen(app)
        val view = EnergyUnitsPreference(R.string.pref_units_energy_joule, 0)
            .createPreference(app, screen) as ListPreference
        assertEquals("0", view.value)

        DisplayFormatter.settings.energyUnits().setValue(1)

        assertEquals("1", view.value)
    }

    @Test
    fun altitudeUnitsChosenOnTheirSettingReachFormatterListeners() {
        val app = RuntimeEnvironment.getApplication()
        AppHolder.application = app
        val screen = PreferenceManager(app).createPreferenceScreen(app)
        val view = UnitsAltitudePreference(R.string.feet, 0, "0")
            .createPreference(app, screen) as ListPreference
        var heard: Any? = null
        DisplayFormatter.altitudeUnits().addListener { heard = it }

        view.callChangeListener("1")

        assertEquals(1, heard)
        assertEquals(1, DisplayFormatter.altitudeUnits().getValue())
    }
}
