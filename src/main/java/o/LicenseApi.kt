package o

import com.dradenia.android.library.license.data.network.model.LicenseDeviceResponseEntity
import com.dradenia.android.library.license.data.network.model.LicenseDeviceTrialEntity
import com.dradenia.android.library.license.data.network.model.LicenseInfoEntity
import com.dradenia.android.library.license.data.network.model.UnregisterDeviceResponseEntity

/**
 * Requests to the licence server, each answered as a [LicenseResult].
 */
interface LicenseApi {

    /** Information about the licence [key]. */
    suspend fun fetchLicenseInfo(key: String): LicenseResult<LicenseInfoEntity>

    /** Register this device for the licence [key]. */
    suspend fun fetchLicenseDevice(key: String): LicenseResult<LicenseDeviceResponseEntity>

    /** Unregister this device from the licence [key]. */
    suspend fun unregisterDevice(key: String): LicenseResult<UnregisterDeviceResponseEntity>

    /** Register this device for a trial. */
    suspend fun fetchTrial(): LicenseResult<LicenseDeviceTrialEntity>
}
