/*
 * Declares Retrofit endpoints for reading a license and for registering or unregistering a device
 * against it, with a separate trial registration. Each is a suspend call that resolves to the
 * parsed response body.
 */
package app

import com.dradenia.android.library.license.data.network.model.LicenseDeviceRequestEntity
import com.dradenia.android.library.license.data.network.model.LicenseDeviceResponse
import com.dradenia.android.library.license.data.network.model.LicenseDeviceTrialResponse
import com.dradenia.android.library.license.data.network.model.LicenseInfoResponseEntity
import com.dradenia.android.library.license.data.network.model.TrialEntityRequest
import com.dradenia.android.library.license.data.network.model.UnregisterDeviceBody
import com.dradenia.android.library.license.data.network.model.UnregisterDeviceResponseEntity
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Leading slashes make every path resolve from the host root of the base URL, dropping any path
 * segment the base URL carries.
 */
interface LicenseApi {
    /**
     * The name given to Path must match the {licenseCode} placeholder in the path exactly, or the
     * code is not substituted.
     */
    @GET("/rest/licenses/{licenseCode}")
    suspend fun getLicense(@Path("licenseCode") licenseCode: String): LicenseInfoResponseEntity

    @POST("/rest/licenses/devices")
    suspend fun registerDevice(
        @Body body: LicenseDeviceRequestEntity
    ): LicenseDeviceResponse

    @POST("/rest/licenses/trial/devices")
    suspend fun registerTrialDevice(
        @Body entity: TrialEntityRequest
    ): LicenseDeviceTrialResponse

    /**
     * Retrofit's DELETE annotation forbids a body, so the generic HTTP form with hasBody set is
     * used to send UnregisterDeviceBody.
     */
    @HTTP(method = "DELETE", hasBody = true, path = "/rest/licenses/devices")
    suspend fun unregisterDevice(
        @Body body: UnregisterDeviceBody
    ): UnregisterDeviceResponseEntity
}
