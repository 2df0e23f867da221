package app

import com.dradenia.android.library.license.data.network.model.UnregisterDeviceResponseEntity
import o.LicenseResult

/**
 * Removal of a device from a licence at the licence server.
 */
class UnregisterDeviceRequest {

    /**
     * @param key licence the device is removed from
     * @return answer of the server, or why it refused
     */
    suspend fun unregister(key: String): LicenseResult<UnregisterDeviceResponseEntity> =
            LasEntities.readItem.unregisterDevice(key)
}
