package o

import java.util.Locale

/**
 * Built-in generator of spoken commands ([GeneratorFactory]), for every language and version: a
 * distance is told as its rounded number of metres, a turn and an event by their names.
 */
class GeneratorReverted(locale: Locale) : GeneratorFactory(locale) {

    override fun formatString(value: Double, error: Float): String = formatDistance(value) + " m"

    override fun formatType(value: TurnType?): String = words(value?.name ?: "")

    /** Adds the [distance] (if [withDistance]) and the commands [command] and [extraCommand] to [phrases]. */
    override fun generateText(phrases: MutableList<String>, withDistance: Boolean, distance: Double, command: String, extraCommand: String?) {
        if (withDistance) {
            phrases.add(formatString(distance, 0f))
        }
        phrases.add(command)
        if (!extraCommand.isNullOrEmpty()) {
            phrases.add(extraCommand)
        }
    }

    override fun isValidLocale(version: Version): Boolean = true

    override fun kind(kind: SpeechEvent): String = words(kind.name)

    /** Off the track: the event and the distance [value] to the track. */
    override fun show(value: Double, error: Float): String =
        kind(SpeechEvent.NAV_TOO_FAR_FROM_TRACK) + " " + formatString(value, error)

    // a name such as LEFT_SLIGHT as the words "left slight"
    private fun words(name: String): String = name.lowercase(Locale.ROOT).replace('_', ' ')
}
