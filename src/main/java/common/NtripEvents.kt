package common

import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr

/**
 * Events of the NTRIP client posted on the event bus.
 */
object NtripEvents {

    /**
     * A mount point was chosen for the caster parameters edited under [requestId].
     */
    data class MountPointSelected(val mountPoint: MountPointStr, val requestId: String)
}
