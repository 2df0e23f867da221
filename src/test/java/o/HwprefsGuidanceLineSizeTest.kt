package o

import androidx.preference.PreferenceManager
import com.dradenia.locus.core.R
import common.AppHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A guidance line size entered on its setting is stored and redraws the guidance (style event). */
@RunWith(RobolectricTestRunner::class)
class HwprefsGuidanceLineSizeTest {

    private val heard = ArrayList<Any>()

    @Subscribe
    fun onStyleChanged(e: GuidanceEvents.StyleChanged) {
        heard.add(e)
    }

    @Subscribe
    fun onPrefChanged(e: SettingsEvents.PrefChanged) {
        heard.add(e.getPrefKey())
    }

    @Test
    fun lineSizeEnteredIsStoredAndAnnounced() {
        val app = RuntimeEnvironment.getApplication()
        AppHolder.application = app
        val screen = PreferenceManager(app).createPreferenceScreen(app)
        val setting = GuidanceLineResizePreference(R.string.pref_guidance_line_size, 0)
        val view = setting.createPreference(app, screen)
        EventBus.getDefault().register(this)
        try {
            assertTrue(view.callChangeListener("2.5"))
        } finally {
            EventBus.getDefault().unregister(this)
        }

        assertEquals("2.5", GuidanceLineResizePreference(R.string.pref_guidance_line_size, 0).resolveValue())
        assertTrue(heard.any { it is GuidanceEvents.StyleChanged })
        assertTrue(heard.contains("KEY_F_GUIDANCE_LINE_RESIZE"))
    }
}
