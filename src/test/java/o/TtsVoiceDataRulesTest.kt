package o

import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The answer of the system's voice data check to the text-to-speech settings screen
 * (`TtsSettingsActivity.onActivityResult`, request 1001 of its "check data" button): missing voice
 * data asks the system to install it and closes the screen; present data keeps the screen and
 * asks for nothing; the answer to another request is not taken for it.
 */
@RunWith(RobolectricTestRunner::class)
class TtsVoiceDataRulesTest {

    private fun answered(requestCode: Int, resultCode: Int): TtsSettingsActivity {
        val controller = Robolectric.buildActivity(TtsSettingsActivity::class.java).setup()
        val screen = controller.get()
        screen.onActivityResult(requestCode, resultCode, null)
        return screen
    }

    @Test
    fun missingVoiceDataAsksForInstallAndCloses() {
        val screen = answered(1001, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL)
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(screen).nextStartedActivity.action)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun presentVoiceDataKeepsTheScreen() {
        val screen = answered(1001, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun answerToAnotherRequestIsNotTheCheck() {
        val screen = answered(1002, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }
}
