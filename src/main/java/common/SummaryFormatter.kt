package common

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils

/**
 * Builds the summary of a preference from its formatted value and its raw summary.
 */
object SummaryFormatter {

    /**
     * @return the raw summary with the value put at its "%s", the value alone when the summary
     * is empty, otherwise the value with the summary below it
     */
    @JvmStatic
    fun format(context: Context, value: CharSequence, summary: CharSequence): CharSequence = when {
        summary.isEmpty() -> value
        summary.contains("%s") -> summary.toString().replace("%s", value.toString())
        value.isEmpty() -> summary
        else -> "$value\n$summary"
    }

    /**
     * Same as [format] with a context; with [keepSpans] the value keeps its spans (an image,
     * colors) in the result.
     */
    @JvmStatic
    fun format(keepSpans: Boolean, value: CharSequence, summary: CharSequence): CharSequence = when {
        !keepSpans || summary.isEmpty() || value.isEmpty() -> when {
            summary.isEmpty() -> value
            summary.contains("%s") -> summary.toString().replace("%s", value.toString())
            value.isEmpty() -> summary
            else -> "$value\n$summary"
        }
        summary.contains("%s") -> TextUtils.replace(summary, arrayOf("%s"), arrayOf(value))
        else -> SpannableStringBuilder(value).append("\n").append(summary)
    }
}
