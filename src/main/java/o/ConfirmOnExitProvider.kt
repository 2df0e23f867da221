/*
 * Builds the confirm-on-exit switch, stored under KEY_B_CONFIRM_ON_EXIT_2 and off by default, as a
 * new instance on each invoke.
 */
package o

import com.dradenia.locus.core.R

internal object ConfirmOnExitProvider : () -> SwitchPreference {

    override fun invoke(): SwitchPreference {
        return SwitchPreference(
            R.string.pref_confirm_on_exit,
            R.string.pref_confirm_on_exit_desc,
            "KEY_B_CONFIRM_ON_EXIT_2",
            false
        )
    }
}
