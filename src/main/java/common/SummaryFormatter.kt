package common

import android.content.Context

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
}
