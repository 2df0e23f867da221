/*
 * Builds the switch for a notice when GPS is disabled at start, stored under its fixed key and
 * defaulting to true.
 */
package o

import com.dradenia.locus.core.R as Res

internal object GpsNotifyIfDisabledProvider : () -> SwitchPreference {

    override fun invoke(): SwitchPreference {
        return SwitchPreference(
            Res.string.pref_gps_notify_if_disabled_at_start,
            Res.string.pref_gps_notify_if_disabled_at_start_desc,
            "KEY_B_GPS_NOTIFY_IF_DISABLED_DURING_START",
            true
        )
    }
}
