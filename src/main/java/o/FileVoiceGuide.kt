/*
 * Plays turn-by-turn voice prompts from Ogg files stored on disk in a language subfolder of the
 * navigation audio directory. At construction each turn type is mapped to a file name, but only
 * when that file exists, so an absent file leaves its turn unmapped. Phrases are built as lists of
 * file names: an optional "then", "After", a rounded distance number with its unit, and the turn
 * sound. Playing turns those names back into files and hands their URIs to one AudioClip, which is
 * released before each new playback and on release().
 */
package o

import android.net.Uri
import java.io.File
import java.util.ArrayList
import java.util.Hashtable

class FileVoiceGuide(
    e: TrackGuide,
    private val langDir: String
) : BaseVoiceGuide(e) {

    private var clip: AudioClip? = null
    private val voiceDir: File = ContentPaths.resolver.dirFor(ContentPaths.Kind.NAV_AUDIO)
    /**
     * Holds only turn types whose file was found at load time; several turn types share one file
     * name, e.g. all three U-turn variants map to UTurn.ogg.
     */
    private val fileNames: Hashtable<TurnType, String> = Hashtable()

    init {
        loadFiles()
    }

    private fun loadFiles() {
        putFile(TurnType.CONTINUE_STRAIGHT, "Straight.ogg")
        putFile(TurnType.LEFT_SLIGHT, "BearLeft.ogg")
        putFile(TurnType.LEFT, "TurnLeft.ogg")
        putFile(TurnType.LEFT_SHARP, "SharpLeft.ogg")
        putFile(TurnType.RIGHT_SLIGHT, "BearRight.ogg")
        putFile(TurnType.RIGHT, "TurnRight.ogg")
        putFile(TurnType.RIGHT_SHARP, "SharpRight.ogg")
        putFile(TurnType.STAY_LEFT, "LnLeft.ogg")
        putFile(TurnType.RAMP_ON_LEFT, "LnLeft.ogg")
        putFile(TurnType.STAY_RIGHT, "LnRight.ogg")
        putFile(TurnType.RAMP_ON_RIGHT, "LnRight.ogg")
        putFile(TurnType.STAY_STRAIGHT, "Straight.ogg")
        putFile(TurnType.RAMP_STRAIGHT, "Straight.ogg")
        putFile(TurnType.U_TURN, "UTurn.ogg")
        putFile(TurnType.U_TURN_LEFT, "UTurn.ogg")
        putFile(TurnType.U_TURN_RIGHT, "UTurn.ogg")
        putFile(TurnType.EXIT_LEFT, "MwExitLeft.ogg")
        putFile(TurnType.EXIT_RIGHT, "MwExitRight.ogg")
        putFile(TurnType.MERGE_LEFT, "MwEnter.ogg")
        putFile(TurnType.MERGE_RIGHT, "MwEnter.ogg")
        putFile(TurnType.MERGE, "MwEnter.ogg")
        putFile(TurnType.ARRIVE_DEST, "Arrive.ogg")
        putFile(TurnType.ARRIVE_DEST_LEFT, "Arrive.ogg")
        putFile(TurnType.ARRIVE_DEST_RIGHT, "Arrive.ogg")
        putFile(TurnType.ROUNDABOUT_EXIT_1, "RbExit1.ogg")
        putFile(TurnType.ROUNDABOUT_EXIT_2, "RbExit2.ogg")
        putFile(TurnType.ROUNDABOUT_EXIT_3, "RbExit3.ogg")
        putFile(TurnType.ROUNDABOUT_EXIT_4, "RbExit4.ogg")
        putFile(TurnType.ROUNDABOUT_EXIT_5, "RbExit5.ogg")
        putFile(TurnType.ROUNDABOUT_EXIT_6, "RbExit6.ogg")
        putFile(TurnType.ROUNDABOUT_EXIT_7, "RbExit7.ogg")
        putFile(TurnType.ROUNDABOUT_EXIT_8, "RbExit8.ogg")
        putFile(TurnType.PASS_PLACE, "PassPlace.ogg")
    }

    private fun putFile(turnType: TurnType, f: String) {
        // The stored name is the found file's name, which equals f; a missing file leaves no
        // entry, so fileFor returns null for that turn.
        findFile(f)?.let { fileNames[turnType] = it.name }
    }

    override fun fileFor(turn: TurnType): String? = fileNames[turn]

    override fun appendPhrase(list: MutableList<String>, srcIgnored: Boolean, hasDistance: Boolean, distance: Double, sound: String?, nextSound: String?) {
        // Nothing is added when the turn sound has no text.
        if (!sound.hasText()) return
        
        if (hasDistance) {
            // With a distance, the whole phrase, turn sound included, is dropped when no distance
            // sentence can be built or it is not ready.
            buildDistance(distance)?.let {
                if (it.isReady) {
                    // Then.ogg leads the phrase unless srcIgnored is set.
                    if (!srcIgnored) {
                        list.add(phraseFile(VoicePrompts.Phrase.THEN))
                    }
                    list.add("After.ogg")
                    it.addTo(list)
                    list.add(sound!!)
                }
            }
        } else {
            list.add(sound!!)
        }
    }

    private fun buildDistance(meters: Double): VoicePrompts.Sentence? {
        val sentence = VoicePrompts.Sentence()
        var m = meters
        // In yard units the meter distance is converted at 1.09361 yards per meter before
        // rounding, e.g. 200 m becomes about 218.7 yd and is spoken as 200.
        if (LabelFormatter.getSettings().units().isYards) {
            m *= 1.09361
            sentence.setUnit("Yards.ogg")
        } else {
            sentence.setUnit("Meters.ogg")
        }
        val number = roundedSound(m)
        // Returns null when no number file exists for the rounded value, which makes appendPhrase
        // skip the phrase.
        if (!number.hasText()) {
            return null
        }
        sentence.setNumber(number)
        return sentence
    }

    private fun roundedSound(m: Double): String? {
        // Below 1050 the value snaps to a fixed set of spoken numbers (70 gives 80, 140 gives
        // 100); from 1050 up it rounds to the nearest hundred, e.g. 1234 gives 1200 and 1250 gives
        // 1300.
        val num = when {
            m < 65.0 -> "50"
            m < 90.0 -> "80"
            m < 150.0 -> "100"
            m < 250.0 -> "200"
            m < 350.0 -> "300"
            m < 450.0 -> "400"
            m < 550.0 -> "500"
            m < 650.0 -> "600"
            m < 750.0 -> "700"
            m < 850.0 -> "800"
            m < 950.0 -> "900"
            m < 1050.0 -> "1000"
            else -> (Math.round(m / 100.0) * 100).toString()
        }
        val fileName = "$num.ogg"
        return if (findFile(fileName) != null) fileName else null
    }

    override fun play(list: MutableList<String>?) {
        // Stops the previous clip before building a new one, so only one clip plays; names without
        // an existing file are skipped, and nothing plays if none remain.
        AudioClip.release(clip)
        val uris = ArrayList<Uri>()
        for (str in list!!) {
            findFile(str)?.let { uris.add(Uri.fromFile(it)) }
        }
        if (uris.isNotEmpty()) {
            clip = AudioClip(uris).also { it.play() }
        }
    }

    private fun findFile(fileName: String?): File? {
        if (!fileName.hasText()) return null
        // Names resolve relative to langDir inside the audio directory, and a missing file yields
        // null.
        val file = File(voiceDir, "$langDir/$fileName")
        return if (file.exists()) file else null
    }

    override fun phraseFile(phrase: VoicePrompts.Phrase): String {
        return when (phrase) {
            // Only THEN and VOICE_SET have files here; every other phrase maps to an empty name.
            VoicePrompts.Phrase.THEN -> "Then.ogg"
            VoicePrompts.Phrase.VOICE_SET -> "Arrive.ogg"
            else -> ""
        }
    }

    override fun release() {
        AudioClip.release(clip)
    }
}
