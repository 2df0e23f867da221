package o

import androidx.annotation.StringRes
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import com.dradenia.locus.core.R

/**
 * Preference that allow to adjust names of the friends from Geocaching.com.
 */
class FriendsNamesPreference(
    @StringRes titleRes: Int,
    @StringRes summaryRes: Int,
    defValue: String) :
        TextInputPreference(
                titleRes = titleRes,
                summaryRes = summaryRes,
                key = "KEY_S_GC_NAMES_OF_FRIENDS_2",
                defValue = defValue) {

    override fun configure(preference: EditTextPreference) {
        preference.apply {
            // Multi-line input lets the user put each friend's name on its own line.
            inputType = EditTextPreference.InputMode.TEXT_MULTI
            allowMultiLine = true
            // The summary shows how many names are stored, not the raw text.
            textFormatter = preference@ { s ->
                // number of names stored in this preference, one per line
                val size = this@FriendsNamesPreference.splitValue("\n").size
                // A count of zero gives an empty summary instead of a zero count.
                if (size == 0) {
                    ""
                } else {
                    ResourceUtils.format(R.string.gc_friends_number_X, size.toString())
                }
            }
        }
    }
}
