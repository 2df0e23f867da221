package app

/**
 * Text shown under a setting's title.
 */
object DescriptionFormatter {

    /**
     * [summary] (the value) and [description], each on a line of its own; an empty one is left
     * out. A disabled setting shows only its [description].
     */
    @JvmStatic
    fun format(enabled: Boolean, summary: CharSequence, description: CharSequence): CharSequence =
        listOf(if (enabled) summary else "", description).filter { it.isNotEmpty() }.joinToString("\n")
}
