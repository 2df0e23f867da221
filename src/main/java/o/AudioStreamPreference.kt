/*
 * Lets the user pick the music or notification audio stream, stored as "0" or "1" with "0" as
 * default. Attaching resets the sound player.
 */
package o

import com.dradenia.locus.core.R

class AudioStreamPreference(
        titleId: Int,
        descId: Int,
        key: String
) : ListSettingBase(
        titleId,
        descId,
        key,
        "0"
) {

    override fun entries(): Array<CharSequence> = arrayOf(
            ResourceUtils.getString(R.string.pref_misc_audio_stream_music),
            ResourceUtils.getString(R.string.pref_misc_audio_stream_notify)
    )

    override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")

    override fun onAttached() {
        SoundPlayer.reset()
    }
}
