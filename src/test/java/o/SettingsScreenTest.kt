package o

import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/**
 * The text-to-speech settings screen, opened with the Intent the sound player builds when the
 * voice can't speak: once the engine (Robolectric's shadow, two voices) is ready, picking the other
 * language in the screen's own spinner stores it in the app's settings.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun ttsLanguagePickedInScreenIsStored() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY)

        // as SoundPlayer opens it
        val intent = Intent(app, TtsSettingsActivity::class.java)
        val activity = Robolectric.buildActivity(TtsSettingsActivity::class.java, intent).setup().get()

        // the engine is made on the loader's thread; the shadow engine reports ready on request
        val deadline = System.currentTimeMillis() + 10_000L
        while (activity.ttsHandler == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertNotNull(activity.ttsHandler)
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(Looper.getMainLooper()).idle()
        val before = AppSettings.getInstance().getString("KEY_S_TTS_DEFAULT_LOCALE", "")

        // pick the other language in the screen's language spinner
        val spinner = findSpinners(activity.window.decorView).single()
        val adapter = spinner.adapter
        val other = if (before == "de_DE") Locale.US else Locale.GERMANY
        val pos = (0 until adapter.count).first { (adapter.getItem(it) as BaseSpinnerAdapter.Entry<*>).value == other }
        spinner.setSelection(pos)
        spinner.measure(0, 0)
        spinner.layout(0, 0, 400, 100)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(LocaleKeys.keyOf(other), AppSettings.getInstance().getString("KEY_S_TTS_DEFAULT_LOCALE", ""))
        assertEquals(other, TtsHandler.settings.defaultLocale())
    }

    private fun findSpinners(view: View): List<Spinner> = when (view) {
        is Spinner -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { findSpinners(view.getChildAt(it)) }
        else -> emptyList()
    }
}
