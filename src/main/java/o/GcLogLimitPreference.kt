/*
 * Offers five choices for how many stored log entries to keep: no limit, or a cap of 5, 10, 25 or
 * 50. Each choice is stored as the number's string, with "0" as the default. entries() maps each
 * number through label(), and entryValues() turns the same fields into strings, so labels and
 * values stay in the same order.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.locus.core.R

/**
 * Provide selection of the preferences to limit number of log entries.
 */
class GcLogLimitPreference(
    @StringRes titleRes: Int,
    @StringRes summaryRes: Int) :
        EntriesPreference(titleRes, summaryRes, "KEY_S_GC_LIMIT_STORED_LOGS", "0") {

    private var noLimits = 0
    private val limit5 = 5
    private val limit10 = 10
    private val limit25 = 25
    private val limit50 = 50

    override fun entries(): Array<CharSequence> {
        return arrayOf(
                label(noLimits),
                label(limit5),
                label(limit10),
                label(limit25),
                label(limit50))
    }

    override fun entryValues(): Array<CharSequence> {
        return arrayOf(
                noLimits.toString(),
                limit5.toString(),
                limit10.toString(),
                limit25.toString(),
                limit50.toString())
    }

    /**
     * Compares the number against the fields in turn. For example, label(25) formats
     * pref_gc_limit_stored_logs_to_X with "25", and any number outside the five yields an empty
     * string.
     */
    private fun label(i: Int): String {
        return if (i == noLimits) {
            ResourceUtils.get(R.string.no_limits)

        } else if (i == limit5) {
            ResourceUtils.format(R.string.pref_gc_limit_stored_logs_to_X, "5")

        } else if (i == limit10) {
            ResourceUtils.format(R.string.pref_gc_limit_stored_logs_to_X, "10")

        } else if (i == limit25) {
            ResourceUtils.format(R.string.pref_gc_limit_stored_logs_to_X, "25")

        } else if (i == limit50) {
            ResourceUtils.format(R.string.pref_gc_limit_stored_logs_to_X, "50")

        } else {
            ""
        }
    }
}
