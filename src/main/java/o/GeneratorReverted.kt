package o

import java.util.Locale

/**
 * Built-in generator of spoken commands ([GeneratorFactory]), for every language and version: a
 * distance is told as its rounded number of metres, a turn and an event by their names.
 */
class GeneratorReverted(locale: Locale) : GeneratorFactory(locale) {

    override fun formatString(value: Double, error: Float): String = formatDistance(value) + " m"

    override fun formatType(value: TurnType?): String = words(value?.name ?: "")

    /** Adds the distance [k] (with [locale]) and the commands [format0] and [format] to [value0]. */
    override fun generateText(value0: MutableList<String>, locale: Boolean, k: Double, format0: String, format: String?) {
        if (locale) {
            value0.add(formatString(k, 0f))
        }
        value0.add(format0)
        if (!format.isNullOrEmpty()) {
            value0.add(format)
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
