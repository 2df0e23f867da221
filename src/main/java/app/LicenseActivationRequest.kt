package app

import com.dradenia.android.library.license.data.network.model.LicenseDeviceResponseEntity
import o.LicenseResult

/**
 * Activation of a licence code on this device: the device is registered for the licence at the
 * licence server, which answers with the licence of the device.
 */
class LicenseActivationRequest {

    /**
     * @param licenseCode licence code to activate
     * @return licence of this device, or why the server refused it
     */
    suspend fun fetch(licenseCode: String): LicenseResult<LicenseDeviceResponseEntity> =
            LasEntities.readItem.fetchLicenseDevice(licenseCode)
}
