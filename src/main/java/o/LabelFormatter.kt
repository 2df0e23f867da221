package o

import android.text.SpannableStringBuilder
import o.IconSize as IconSizes

object LabelFormatter {
    /** This formatter, for callers that reach it through a field. */
    @JvmField
    val formatter: LabelFormatter = this

    /** This formatter, under the name the GPX export (GpxWriter) reaches it by. */
    @JvmField
    val instance: LabelFormatter = this

    /** [value] with one to [decimals] decimal places, no grouping ("16.0", "49.501"). */
    fun formatDecimal(value: Double, decimals: Int): String = DisplayFormatter.formatDecimal(value, 1, decimals)

    /** Same as [format]. */
    fun formatFixed(value: Double, intDigits: Int, fracDigits: Int): String = format(value, intDigits, fracDigits)

    /** [value] with at least [intDigits] integer digits and [fracDigits] decimal places. */
    fun format(value: Double, intDigits: Int, fracDigits: Int): String =
        DisplayFormatter.formatFixed(value, intDigits, fracDigits)

    fun format(id: Int): CharSequence = build(MapProviders.get(id), false)
    /** Label of the map [provider]: its name, with its icon first if [badged]. */
    fun getLabel(provider: OnlineMapProvider?, badged: Boolean): CharSequence = build(provider, badged)

    fun build(provider: OnlineMapProvider?, badged: Boolean): CharSequence {
        // An unknown provider id yields an empty label.
        if (provider == null) return ""
        val sb = SpannableStringBuilder()
        // The badge is a small icon followed by two spaces.
        if (badged) {
            sb.appendIcon(
                    MapIcons.load(provider.icon()),
                    IconSizes.SMALL,
                    2
            )
            sb.append("  ")
        }
        // The "Blank" provider gets no name text, leaving at most the badge.
        if (provider.name() != "Blank") {
            sb.append(provider.name()).append(" - ").append(provider.label())
        }
        return sb
    }

    /**
     * Plain text of a formatted value that carries HTML markup (a value with its unit), to be
     * drawn on a canvas.
     */
    fun wrap(text: String): String = HtmlFormatter.format(text).toString()
}
