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

/** A choice made on the view of a list setting is stored, and a new instance reads it back. */
@RunWith(RobolectricTestRunner::class)
class PrefsEntriesSettingTest {

    @Test
    fun logLimitChosenOnItsViewIsStoredAndReadBack() {
        val app = RuntimeEnvironment.getApplication()
        AppHolder.application = app
        val screen = PreferenceManager(app).createPreferenceScreen(app)
        val view = GcLogLimitPreference(R.string.pref_gc_limit_stored_logs, R.string.pref_gc_limit_stored_logs_desc)
            .createPreference(app, screen) as ListPreference
        assertEquals("0", view.value)
        assertEquals(5, view.entries.size)

        view.callChangeListener("25")

        val readBack = GcLogLimitPreference(0, 0)
        assertEquals(25, readBack.valueAsInt())
        assertEquals(app.getString(R.string.pref_gc_limit_stored_logs_to_X, "25"), readBack.entryText())
    }
}
