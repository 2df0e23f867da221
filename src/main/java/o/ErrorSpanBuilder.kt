/*
 * Turns StyledText into a SpannableString by setting span styles over their ranges, then
 * annotation spans, then URL spans made by the given UrlSpanFactory. applySpans maps one style
 * onto Android spans for color, size, style and weight, typeface, underline, strikethrough,
 * horizontal scale, background and detail, all over the same start and end. Each span set here
 * uses SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a range edge is not covered.
 */
package o

import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ScaleXSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan

object ErrorSpanBuilder {

    @JvmStatic
    fun toSpannable(
        info: StyledText,
        duration: ScreenDensity,
        receiver: FontSpec.Resolver,
        handler: UrlSpanFactory
    ): SpannableString {
        val result = SpannableString(info.text())
        val list = info.spanList()
        // When spanList() is null no style spans are set, but annotation and URL spans are still
        // added.
        if (list != null) {
            for (range in list) {
                val style = range.item()
                val start = range.start()
                val end = range.end()
                // styles are applied without their font spec
                applySpans(result, style.copy(fontSpec = null), start, end, duration, receiver)
            }
        }

        // Annotation and URL ranges are queried over the whole text, from 0 to info.length.
        for (range in info.annotationRanges(0, info.length)) {
            val annotation = range.item()
            val start = range.start()
            val end = range.end()
            result.setSpan(
                AnnotationSpans.create(annotation),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        for (range in info.urlRanges(0, info.length)) {
            val annotation = range.item()
            val start = range.start()
            val end = range.end()
            result.setSpan(
                handler.createSpan(annotation),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return result
    }

    private fun applySpans(
        result: SpannableString,
        info: SpanStyleSpec,
        start: Int,
        end: Int,
        duration: ScreenDensity,
        receiver: FontSpec.Resolver
    ) {
        val spannable: Spannable = result
        SpanUtils.applyColor(spannable, info.color(), start, end)
        SpanUtils.applyFontSize(spannable, info.fontSize(), duration, start, end)
        // One StyleSpan covers both style and weight, and a missing one takes its default; for
        // example, a weight with no style uses StyleSpec.defaultStyle().
        if (info.styleSpec() != null || info.fontWeightSpec() != null) {
            val style = info.styleSpec() ?: StyleSpec.defaultStyle()
            val weight = info.fontWeightSpec()?.value()
                ?: FontWeightSpec.defaultValue()
            result.setSpan(
                StyleSpan(TypefaceStyles.toStyle(style, weight)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // A NamedFontSpec is applied by family name on any API level, while any other font spec is
        // resolved to a Typeface through receiver only on API 28 and later and gets no typeface
        // span below that.
        info.fontSpec()?.let { font ->
            if (font is NamedFontSpec) {
                result.setSpan(
                    TypefaceSpan(font.familyName()),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val synthesis = info.synthesis()
                val typeface = receiver.resolve(
                    font,
                    synthesis = synthesis?.value() ?: SynthesisSpec.defaultValue()
                ).value() as Typeface
                result.setSpan(
                    TypefaceSpans.create(typeface),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        info.decorations()?.let { decorations ->
            if (decorations.contains(Decoration.underline())) {
                result.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (decorations.contains(Decoration.strikethrough())) {
                result.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        info.horizontalScale()?.let {
            result.setSpan(
                ScaleXSpan(it.factor()),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Background and detail are set last, after every other span for the range.
        SpanUtils.applyBackground(spannable, info.backgroundSpec(), start, end)
        SpanUtils.applyDetail(spannable, info.detail(), start, end)
    }
}
