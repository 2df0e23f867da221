/*
 * Builds display text from a string, a paragraph style and lists of span-style and inline-content
 * ranges. The string is transformed first when asked, and it is returned unchanged when nothing
 * needs styling. Otherwise underline, line height, indent, span styles and inline content are
 * added to one Spannable in that order.
 */
package o

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle

object SpannedTextFormatter {

    // No-op span, set over the whole text when it is underlined
    private val underlineStyle: CharacterStyle = object : CharacterStyle() {
        override fun updateDrawState(textPaint: TextPaint) = Unit
    }

    @JvmStatic
    fun format(
        source: String,
        size: Float,
        info: TextStyleSpec,
        styleSpans: List<StyledText.Range<SpanStyleSpec>>,
        linkSpans: List<StyledText.Range<InlineContent>>,
        duration: ScreenDensity,
        typefaceProvider: Function4<FontSpec,
                StyleSpec,
                FontWeightSpec,
                SynthesisSpec, Typeface?>,
        transform: Boolean
    ): CharSequence {
        // Transformation needs both the transform flag and a configured TextTransformer; a null
        // result from transform throws at the !! operator.
        val text: CharSequence = if (transform && TextTransformer.isConfigured()) {
            TextTransformer.transformer()
                .transform(source)!!
        } else {
            source
        }
        if (
            styleSpans.isEmpty() && linkSpans.isEmpty()
            && info.indent() == IndentSpec.defaultValue()
            && SizeUnits.isUnspecified(info.lineHeight())
        ) {
            return text
        }
        // Text that is already Spannable is styled in place and keeps its spans; other text is
        // copied into a new SpannableString.
        val spannable = text as? Spannable ?: SpannableString(text)
        if (info.textDecoration() == Decoration.underline()) {
            SpanUtils.setSpan(spannable, underlineStyle, 0, source.length)
        }
        // applySize is used only for a bold paragraph style with no decorations; every other case
        // passes the decorations, or LineScale.defaultScale(), to applySizeWithScale.
        if (hasBoldFlag(info) && info.decorations() == null) {
            SpanUtils.applySize(
                spannable,
                info.lineHeight(),
                size,
                duration
            )
        } else {
            SpanUtils.applySizeWithScale(
                spannable,
                info.lineHeight(),
                size,
                duration,
                info.decorations() ?: LineScale.defaultScale()
            )
        }
        SpanUtils.applyIndent(
            spannable,
            info.indent(),
            size,
            duration
        )
        SpanUtils.applySpanStyles(spannable, info, styleSpans, duration, typefaceProvider)
        InlineContentSpans.applyAll(spannable, linkSpans, duration)
        return spannable
    }

    /**
     * Returns false when the platform style or its paragraph style is null.
     */
    @JvmStatic
    fun hasBoldFlag(info: TextStyleSpec): Boolean =
        info.platformStyle()?.paragraphStyle()?.isBold() ?: false
}
