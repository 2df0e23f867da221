package o

/**
 * Stores the navigation voice chosen for a text-to-speech language (see [VoiceResolver]).
 */
object VoiceStore {

    fun save(voice: VoiceResolver.VoiceInfo) {
        AppSettings.getInstance().putString(VoiceResolver.KEY_NAV_VOICE, voice.base)
    }
}
