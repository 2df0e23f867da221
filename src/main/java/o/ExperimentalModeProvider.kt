/*
 * Builds the experimental mode switch under KEY_B_EXPERIMENTAL_MODE, off by default, as a new
 * instance per call.
 */
package o

import com.dradenia.locus.core.R

internal object ExperimentalModeProvider : () -> SwitchPreference {

    override fun invoke(): SwitchPreference {
        return SwitchPreference(
            R.string.pref_expert,
            R.string.pref_expert_desc,
            "KEY_B_EXPERIMENTAL_MODE",
            false
        )
    }
}
