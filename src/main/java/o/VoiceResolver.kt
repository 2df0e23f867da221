package o

import java.util.Locale

/**
 * Finds the navigation voice that goes with a text-to-speech language. The navigation voice is
 * stored under the key the navigation voice preference reads ("KEY_S_LAST_VOICE_BASE"): "" no
 * voice, "TTS" text to speech, else the base name of a recorded voice pack.
 */
object VoiceResolver {

    /** Navigation voice [base] for [locale]. */
    data class VoiceInfo(val base: String, val locale: Locale)

    internal const val KEY_NAV_VOICE = "KEY_S_LAST_VOICE_BASE"

    /**
     * Voice for [locale]: the text-to-speech voice when navigation already speaks through text to
     * speech, else null (a recorded voice pack does not follow the language).
     */
    fun findVoice(locale: Locale?): VoiceInfo? {
        if (locale == null) return null
        val current = PrefsRegistry.navigationVoice.lastVoiceBase
        return if (current == "TTS") VoiceInfo("TTS", locale) else null
    }
}
