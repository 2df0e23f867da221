/*
 * Builds the audio stream setting once, looking up its key by resource name rather than by id.
 */
package o

import com.dradenia.locus.core.R

val audioStreamPreference by lazy {
    AudioStreamPreference(
            R.string.pref_misc_audio_stream,
            R.string.pref_misc_audio_stream_desc,
            ResourceUtils.getStringByName("KEY_S_MAIN_AUDIO_STREAM")
    )
}
