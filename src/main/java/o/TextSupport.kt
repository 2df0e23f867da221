/*
 * Text helpers that build a DefaultParagraphLayout from text, style and ranges, map a
 * text-direction mode to an integer code, and check whether a style's path root differs from the
 * default. When no mode is given, resolveTextDirection falls back to the locale mode.
 */
package o

import java.util.Locale

internal fun StyleSpec.hasCustomRoot(): Boolean {
    return checkCustomRoot()
}

internal fun createParagraphLayout(
    subject: String,
    other: StyleSpec?,
    entries: List<StyledText.Range<SpanAttributes>>,
    options: List<StyledText.Range<InlinePlaceholder>>,
    stability: MeasureSettings,
    results: ResourceSource.Resolver
) : ParagraphLayout {
    // results is passed before stability, which is the reverse of this function's parameter order.
    return DefaultParagraphLayout(
        subject,
        other,
        entries,
        options,
        results,
        stability
    )
}

internal fun resolveTextDirection(mode: TextDirectionMode?, localeSource: LocaleGroup?): Int {
    val direction = (mode
        ?.directionValue
        ?: TextDirectionMode.modeLocale())
    // The codes are auto 2, alt 3, ltr 0 and rtl 1. With a null mode and a null localeSource, the
    // default Locale decides between 3 and 2.
    return when {
        (TextDirectionMode.isMode(direction, TextDirectionMode.modeAuto())) -> 2

        (TextDirectionMode.isMode(direction, TextDirectionMode.modeAlt()))  -> 3

        (TextDirectionMode.isMode(direction, TextDirectionMode.modeLtr()))  -> 0

        (TextDirectionMode.isMode(direction, TextDirectionMode.modeRtl()))  -> 1

        (TextDirectionMode.isMode(direction, TextDirectionMode.modeLocale())) -> {
            val locale: Locale = (
                localeSource
                    ?.let { (it.get(0).getPlatformLocale()!! as LocaleWrapper).getLocale() }
                    ?: Locale.getDefault()
                )
            val dir: Int = LocaleDirection.directionOf(locale)
            when(dir) {
                1 -> 3
                else -> 2
            }
        }

        else -> error("Invalid TextDirection.")

    }
}

private fun StyleSpec.checkCustomRoot(): Boolean {
    val root = getPathRootCompat()?.getRootError()?.let { error -> RootKind.of(error.pathRoot) }
    val defaultRoot = RootKind.defaults.defaultRootId()
    // A missing root counts as custom: a null root makes the inner result false, so the function
    // returns true.
    return !(
        root?.let { RootKind.matches(it.getRoot(), defaultRoot) }
            ?: false
        )
}
