/*
 * Builds one styled line: the label followed by a space, the value and the suffix. Both parts use
 * the regular colour by default, or the highlight colour with emphasis weight when highlighted.
 */
package app

internal class WeatherFragmentLabelBuilder(
        private val highlighted: Boolean,
        private val label: String,
        private val value: String,
        private val suffix: String
) : (StyledText.Builder) -> Unit {
    override fun invoke(builder: StyledText.Builder) {
        var color = Colors.colorValue(Palette.Companion.regular())
        var weight: TextWeight? = null
        if (highlighted) {
            color = Colors.colorValue(Palette.Companion.highlight())
            weight = TextWeight.Companion.emphasis()
        }
        builder.appendStyled(label, color, weight = weight)
        // For example, value "12" and suffix "°" append " 12°" right after the label.
        SuffixAppender.Companion.append(builder, " " + value + suffix, color, weight)
    }
}
