package app

class DisplayText(
    val value: TextValue,
    val mode: DisplayMode,
) {

    /** Formats the text of [value] with [mode], or returns an empty string when that text is blank. */
    fun text(): String {
        // Whitespace-only text also counts as blank and never reaches mode.format.
        return if (value.text.isBlank()) ""
        else mode.format(value.text, value)
    }

    companion object {
        /**
         * Builds a DisplayText from a new STRING value and the default mode.
         */
        fun create(): DisplayText {
            val value: TextValue =
                ValueType.STRING
                    .factory()
                    .create()
            val mode = DisplayMode.Default()
            return DisplayText(value, mode)
        }
    }
}
