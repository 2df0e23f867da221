/*
 * Provides voice guidance through the bundled VoicePrompts pack (default pack, version 1), which
 * handles file lookup, sentence building and phrase names, and queues playback on the shared
 * SoundPlayer.
 */
package o

class PromptVoiceGuide(
    e: TrackGuide, 
    private val suppressIntro: Boolean = false
) : BaseVoiceGuide(e) {

    private val voices: VoicePrompts = VoicePrompts.create(VoicePrompts.DEFAULT_PACK, VoicePrompts.Version.VERSION_1)

    override fun fileFor(turn: TurnType): String? = voices.promptFor(turn)

    override fun appendPhrase(list: MutableList<String>, srcIgnored: Boolean, hasDistance: Boolean, distance: Double, sound: String?, nextSound: String?) {
        // Without a distance, 0.0 is passed in its place.
        voices.addSentence(list, srcIgnored, if (hasDistance) distance else 0.0, sound, nextSound)
    }

    override fun play(list: MutableList<String>?) {
        // When suppressIntro is set, play() queues nothing at all.
        if (!suppressIntro) {
            SoundPlayer.instance.enqueue(list, true)
        }
    }

    override fun phraseFile(phrase: VoicePrompts.Phrase): String = voices.phraseFile(phrase)

    override fun release() {}
}
