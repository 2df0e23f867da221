package app

import com.dradenia.android.library.license.data.network.model.LicenseDeviceRequestEntity
import com.dradenia.android.library.license.data.network.model.LicenseDeviceResponse
import com.dradenia.android.library.license.data.network.model.LicenseDeviceTrialResponse
import com.dradenia.android.library.license.data.network.model.LicenseInfoResponseEntity
import com.dradenia.android.library.license.data.network.model.TrialEntityRequest
import com.dradenia.android.library.license.data.network.model.UnregisterDeviceBody
import com.dradenia.android.library.license.data.network.model.UnregisterDeviceResponseEntity
import o.bRB
import o.bRK
import o.bRL
import o.bRu
import o.bRz

/**
 * Every endpoint is a suspend function, so each call must be made from a coroutine.
 */
interface LicenseApi {
    /**
     * The name given to bRL must match the {licenseCode} placeholder in the path exactly, or the
     * code is not substituted.
     */
    @bRB(IconCompatParcelizer = "/rest/licenses/{licenseCode}")
    suspend fun getLicense(@bRL(write = "licenseCode") licenseCode: String): LicenseInfoResponseEntity

    @bRK(`MediaBrowserCompat$CustomActionResultReceiver` = "/rest/licenses/devices")
    suspend fun registerDevice(
        @bRu body: LicenseDeviceRequestEntity
    ): LicenseDeviceResponse

    /**
     * Trial devices use their own path and response type, separate from full-license registration.
     */
    @bRK(`MediaBrowserCompat$CustomActionResultReceiver` = "/rest/licenses/trial/devices")
    suspend fun registerTrialDevice(
        @bRu entity: TrialEntityRequest
    ): LicenseDeviceTrialResponse

    /**
     * Same path as registerDevice; only the method string and the body type tell the two calls
     * apart.
     */
    @bRz(`MediaBrowserCompat$CustomActionResultReceiver` = "DELETE", read = true, write = "/rest/licenses/devices")
    suspend fun unregisterDevice(
        @bRu body: UnregisterDeviceBody
    ): UnregisterDeviceResponseEntity
}
