/*
 * Builds an Android StaticLayout from a TextLayoutParams by copying each of its settings onto a
 * StaticLayout.Builder. Options that need newer platform versions go through the
 * JustificationApi26, LineSpacingApi28 and LineBreakApi33 helpers, and only when the running SDK
 * is high enough. It also reports whether a built layout uses fallback line spacing.
 */
package common

import android.os.Build
import android.text.StaticLayout

internal class DefaultStaticLayoutFactory : StaticLayoutFactory {
    override fun createStaticLayout(params: TextLayoutParams): StaticLayout {
        // The builder covers only the text range start..end, laid out at the given width; every
        // other setting must be applied before build() at the end.
        var builder = StaticLayout.Builder.obtain(params.getText(), params.getStart(), params.getEnd(), params.getPaint(), params.getWidth())
        builder.setTextDirection(params.getTextDirection())
        builder.setAlignment(params.getAlignment())
        builder.setMaxLines(params.getMaxLines())
        builder.setEllipsize(params.getEllipsize())
        builder.setEllipsizedWidth(params.getEllipsizedWidth())
        builder.setLineSpacing(params.getLineSpacingAdd(), params.getLineSpacingMultiplier())
        builder.setIncludePad(params.getIncludePad())
        builder.setBreakStrategy(params.getBreakStrategy())
        builder.setHyphenationFrequency(params.getHyphenationFrequency())
        builder.setIndents(params.getLeftIndents(), params.getRightIndents())
        // Below API 26 the justification mode in params is silently ignored; the same holds for
        // the two later version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JustificationApi26.setJustificationMode(builder, params.getJustificationMode())
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LineSpacingApi28.setUseLineSpacingFromFallbacks(builder, params.getUseLineSpacingFromFallbacks())
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LineBreakApi33.setLineBreakConfig(builder, params.getLineBreakStyle(), params.getLineBreakWordStyle())
        }

        return builder.build()
    }

    // API 33+ asks the layout itself; below API 28 fallback spacing is never used.
    override fun isFallbackLineSpacing(layout: StaticLayout, fallbackLineSpacing: Boolean): Boolean {
        // From API 28 to 32 the layout cannot be asked, so the requested flag is returned
        // unchanged, e.g. true on API 30 yields true.
        var result = fallbackLineSpacing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result = LineBreakApi33.isFallbackLineSpacing(layout)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            result = false
        }

        return result
    }
}
