/*
 * Converts between platform CharSequences and AnnotatedText by carrying span styles as
 * android.text.Annotation spans under one fixed key string. Reading walks every annotation in the
 * text and parses the value of each one under that key into a range. Writing encodes each range's
 * style into a new annotation over the same start and end. Both directions use the same key, so
 * annotations under other keys are ignored.
 */
package o

import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned

object AnnotatedTextUtils {
    fun fromCharSequence(charSequence: CharSequence?): AnnotatedText? {
        if (charSequence == null) {
            return null
        }
        // Text without spans cannot hold annotations, so it becomes an AnnotatedText built from
        // its characters alone.
        if (charSequence !is Spanned) {
            return AnnotatedText(charSequence.toString())
        }
        val spanned: Spanned = charSequence
        // Spans are gathered over the whole text, from 0 to its length.
        val annotations = spanned.getSpans(0, charSequence.length, Annotation::class.java)
        val ranges = ArrayList<AnnotatedText.Range<SpanStyle>>()
        for (annotation in annotations) {
            // Any annotation with a different key is skipped and adds no range.
            if (annotation.key == "androidx.compose.text.SpanStyle") {
                ranges.add(
                    AnnotatedText.Range(
                        style = SpanStyleParser(annotation.value).parse(),
                        start = spanned.getSpanStart(annotation),
                        end = spanned.getSpanEnd(annotation)
                    )
                )
            }
        }
        return AnnotatedText(charSequence.toString(), ranges)
    }

    fun toCharSequence(annotatedText: AnnotatedText): CharSequence {
        // With no ranges, the original text is returned as it is, and no SpannableString is built.
        if (annotatedText.ranges.isEmpty()) {
            return annotatedText.text
        }
        val spannableString = SpannableString(annotatedText.text)
        val spanStyleEncoder = SpanStyleEncoder()
        for (range in annotatedText.ranges) {
            val spanStyle = range.style
            val start = range.start
            val end = range.end
            // One encoder is reused across all ranges; pushStyle runs before each style is added,
            // and the value is read right after.
            spanStyleEncoder.pushStyle()
            spanStyleEncoder.addStyle(spanStyle)
            spannableString.setSpan(
                Annotation(
                    "androidx.compose.text.SpanStyle",
                    spanStyleEncoder.toValue()
                ), start, end, 33
            )
        }
        return spannableString
    }
}
