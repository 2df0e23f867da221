package o

import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import androidx.preference.Preference
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/**
 * The text-to-speech settings, opened from the main screen's settings (guidance page, its "Voice"
 * page, the TTS item) on Robolectric's TextToSpeech shadow with two languages: the other language
 * picked in the screen's spinner is stored, and the engine the screen starts again with the stored
 * settings speaks its test phrase in that language.
 */
@RunWith(RobolectricTestRunner::class)
class TtsSettingsTest {

    private val keys = listOf("KEY_S_TTS_DEFAULT_LOCALE", "KEY_S_TTS_DEFAULT_ENGINE")

    @Test
    fun languageChosenInTtsSettingsIsStoredAndSpoken() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY)
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 243)
        val settings = Robolectric.buildActivity(SettingsScreen::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()

        // the guidance's "Voice" page -> the TTS settings item
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        fun page() = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        page().findPreference<Preference>("PREF_CLICK_TTS_SETTINGS")!!.performClick()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(TtsSettingsActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(TtsSettingsActivity::class.java, intent).setup()
        val tts = controller.get()

        initEngine(tts, null)
        val other = if (TtsHandler.settings.defaultLocale() == Locale.GERMANY) Locale.US else Locale.GERMANY
        val first = tts.ttsHandler

        // the other language picked in the screen's language spinner
        val spinner = find<Spinner>(tts.window.decorView).single()
        val pos = (0 until spinner.adapter.count)
            .first { (spinner.adapter.getItem(it) as BaseSpinnerAdapter.Entry<*>).value == other }
        spinner.setSelection(pos)
        spinner.measure(0, 0)
        spinner.layout(0, 0, 400, 100)
        ShadowLooper.idleMainLooper()
        assertEquals(LocaleKeys.keyOf(other), AppSettings.getInstance().getString("KEY_S_TTS_DEFAULT_LOCALE", ""))

        // the screen starts the engine again (once for each selection report of the spinner),
        // with the stored language, and speaks in it
        var old = first
        repeat(3) {
            Thread.sleep(300)
            if (tts.ttsHandler?.isReady != true || tts.ttsHandler === first) {
                old = initEngine(tts, old)
            }
        }
        assertEquals(LocaleKeys.keyOf(other), AppSettings.getInstance().getString("KEY_S_TTS_DEFAULT_LOCALE", ""))
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals(other, engine.currentLanguage)
        find<Button>(tts.window.decorView).single { it.id == R.id.button_tts_test }.performClick()
        assertNotNull(engine.lastSpokenText)
        controller.destroy()
    }

    /** Waits for the screen's engine made on its loader thread (other than [old]) and reports it ready. */
    private fun initEngine(activity: TtsSettingsActivity, old: TtsHandler?): TtsHandler? {
        val deadline = System.currentTimeMillis() + 10_000L
        while ((activity.ttsHandler == null || activity.ttsHandler === old) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        val handler = activity.ttsHandler
        assertNotNull(handler)
        val inst = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(inst).onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(Looper.getMainLooper()).idle()
        return handler
    }

    private inline fun <reified T : View> find(view: View): List<T> = all(view).filterIsInstance<T>()

    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().apply { keys.forEach { remove(it) } }.commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
