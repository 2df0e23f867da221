package common

import com.dradenia.android.library.ntrip.service.model.NtripCasterParams

/**
 * Events the NTRIP view models send to their screens.
 */
sealed class NtripUiEvent {

    /**
     * The mount point of [caster] is to be chosen from the caster's source table.
     */
    data class SelectMountPoint(val caster: NtripCasterParams) : NtripUiEvent()
}
