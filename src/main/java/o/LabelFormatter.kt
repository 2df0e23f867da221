package o

import android.text.SpannableStringBuilder

object LabelFormatter {
    fun format(id: Int): CharSequence = build(MapProviders.get(id), false)
    fun build(provider: OnlineMapProvider?, badged: Boolean): CharSequence {
        // An unknown provider id yields an empty label.
        if (provider == null) return ""
        val sb = SpannableStringBuilder()
        // The badge is a small icon followed by two spaces.
        if (badged) {
            sb.appendIcon(
                    provider.icon(),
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
}
