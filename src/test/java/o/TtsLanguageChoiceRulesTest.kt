package o

import android.speech.tts.TextToSpeech
import com.dradenia.locus.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/**
 * Which language the text-to-speech engine of the TTS settings screen gets when it starts
 * (`TtsHandler`, built with a `TtsHandler.Callback` as `TtsSettingsActivity.initTts` builds it, on
 * Robolectric's TextToSpeech shadow): the stored language if the engine has it, else one of the
 * same language, else English (US), else the first offered one, and that choice is stored; an engine
 * that fails to start or offers none of the app's languages reports "cannot init" and stores
 * nothing.
 */
@RunWith(RobolectricTestRunner::class)
class TtsLanguageChoiceRulesTest {

    private val localeKey = "KEY_S_TTS_DEFAULT_LOCALE"

    private class Result : TtsHandler.Callback {
        var ready: TtsHandler? = null
        var error: Int? = null
        override fun onInitSuccess(ttsHandler: TtsHandler) { ready = ttsHandler }
        override fun onInitFailed(errorCode: Int) { error = errorCode }
    }

    private fun start(stored: String?, vararg available: Locale, status: Int = TextToSpeech.SUCCESS): Result {
        if (stored != null) AppSettings.getInstance().putString(localeKey, stored)
        available.forEach { ShadowTextToSpeech.addLanguageAvailability(it) }
        val result = Result()
        TtsHandler(result)
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(status)
        return result
    }

    private fun engineLanguage(): Locale =
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).currentLanguage

    private fun stored(): String? = AppSettings.sharedPreferences.getString(localeKey, null)

    @Test
    fun storedLanguageKeptWhenTheEngineHasIt() {
        val r = start("de_DE", Locale.US, Locale.GERMANY)
        assertEquals(Locale.GERMANY, engineLanguage())
        assertEquals("de_DE", stored())
        assertNull(r.error)
    }

    @Test
    fun otherCountryOfTheStoredLanguageBeforeEnglish() {
        start("fr_CA", Locale.US, Locale.FRANCE)
        assertEquals(Locale.FRANCE, engineLanguage())
        assertEquals("fr_FR", stored())
    }

    @Test
    fun englishUsWhenTheStoredLanguageIsMissing() {
        start("cs_CZ", Locale.GERMANY, Locale.US, Locale.ITALY)
        assertEquals(Locale.US, engineLanguage())
        assertEquals("en_US", stored())
    }

    @Test
    fun firstOfferedLanguageWithoutStoredOrEnglish() {
        // the app's languages in their order: ... de_DE ... it_IT ...
        start("cs_CZ", Locale.ITALY, Locale.GERMANY)
        assertEquals(Locale.GERMANY, engineLanguage())
        assertEquals("de_DE", stored())
    }

    @Test
    fun failedStartOrNoLanguageOfTheAppCannotInit() {
        val failed = start("de_DE", Locale.GERMANY, status = TextToSpeech.ERROR)
        assertEquals(R.string.cannot_init_text_to_speech, failed.error)
        assertNull(failed.ready)
        assertEquals("de_DE", stored())

        ShadowTextToSpeech.reset()
        val none = start(null, Locale("xx", "YY"))
        assertEquals(R.string.cannot_init_text_to_speech, none.error)
        assertNull(none.ready)
        assertEquals("de_DE", stored())
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().remove(localeKey).commit()
    }
}
