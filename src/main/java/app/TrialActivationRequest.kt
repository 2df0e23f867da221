package app

import com.dradenia.android.library.license.data.network.model.LicenseDeviceTrialEntity
import o.LicenseResult

/**
 * Registration of this device for a trial at the licence server.
 */
class TrialActivationRequest {

    /**
     * @return trial of this device (with its remaining time), or why the server refused it
     */
    suspend fun fetchTrial(params: Unit): LicenseResult<LicenseDeviceTrialEntity> =
            LasEntities.readItem.fetchTrial()
}
