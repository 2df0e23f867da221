/*
 * Builds the hold center timeout setting from its title and description resources.
 */
package o

import com.dradenia.locus.core.R

internal object HoldCenterTimeoutPreferenceFactory : Function0<HoldCenterTimeoutPreference> {

    override operator fun invoke(): HoldCenterTimeoutPreference {
        return HoldCenterTimeoutPreference(R.string.pref_map_hold_center_timeout,
                R.string.pref_map_hold_center_timeout_desc)
    }
}
