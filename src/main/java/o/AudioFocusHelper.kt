package o

import android.content.Context
import android.media.AudioManager

/**
 * Holds the audio focus for one playback on the stream that [SoundPlayer] uses; other apps duck
 * their sound until [abandon].
 */
class AudioFocusHelper private constructor(private val audioManager: AudioManager) {

    private val listener = AudioManager.OnAudioFocusChangeListener { }

    /**
     * @return `true` if the focus was granted
     */
    @Suppress("DEPRECATION")
    fun requestFocus(): Boolean {
        return audioManager.requestAudioFocus(listener, SoundPlayer.streamType(),
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @Suppress("DEPRECATION")
    fun abandon() {
        isGranted = false
        audioManager.abandonAudioFocus(listener)
    }

    /**
     * `true` while the focus asked for by [request] is held.
     */
    var isGranted: Boolean = false
        private set

    companion object {
        fun create(): AudioFocusHelper = AudioFocusHelper(
                AppContext.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)

        /**
         * A helper that has already asked for the focus; see [isGranted].
         */
        fun request(): AudioFocusHelper = create().apply { isGranted = requestFocus() }
    }
}
