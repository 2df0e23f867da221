/*
 * Wraps each remote license call in ApiCall.execute and turns the backend's response status code
 * into a LicenseResult. The code "GL-200" yields Success carrying the response payload, and any
 * other code yields Failure built by ErrorResult.create with a numeric id and a localized message.
 * The four suspend methods share one service object taken from LasEntities.mediaMap and use the
 * two private message helpers in the companion object, which resolve text through ResourceUtils.
 * No state is kept between calls.
 */
package o

import app.LasEntities
import app.Logger4
import com.dradenia.android.library.license.data.network.model.LicenseDeviceRequestEntity
import com.dradenia.android.library.license.data.network.model.LicenseDeviceResponseEntity
import com.dradenia.android.library.license.data.network.model.LicenseDeviceTrialEntity
import com.dradenia.android.library.license.data.network.model.LicenseInfoEntity
import com.dradenia.android.library.license.data.network.model.TrialEntityRequest
import com.dradenia.android.library.license.data.network.model.UnregisterDeviceBody
import com.dradenia.android.library.license.data.network.model.UnregisterDeviceResponseEntity
import com.dradenia.android.library.licenseDradenia.R

/**
 * Class responsible for API level communication.
 */
internal class LicenseApiImpl : LicenseApi {

    // generate service
    private val service = LasEntities.mediaMap

    /**
     * @param key
     * @return Information about license key
     */
    override suspend fun fetchLicenseInfo(key: String): LicenseResult<LicenseInfoEntity> {
        return ApiCall.execute {
            val response = service.getLicense(key)
            // A missing status or code becomes an empty string, which fails the success check and
            // reaches the else branch of the message helper.
            val code = response.responseStatus?.responseCode ?: ""
            if (code == "GL-200") {
                // The non-null assertion throws if the backend reports success without a license
                // entity; how that exception surfaces depends on ApiCall.execute.
                LicenseResult.Success(response.licenseEntity!!)
            } else {
                // The key is passed along so the helper can insert it into the key-specific
                // messages.
                LicenseResult.Failure(ErrorResult.create(11651,
                        getLicenseResultMessage(key, code)))
            }
        }
    }

    /**
     * @param key
     * @return Returns details about enabled devices for specific license key
     */
    override suspend fun fetchLicenseDevice(key: String): LicenseResult<LicenseDeviceResponseEntity> {
        return ApiCall.execute {
            val request = LicenseDeviceRequestEntity(key)
            // The key goes out wrapped in a request body through service.registerDevice, not a
            // plain lookup by key.
            val response = service.registerDevice(request)
            val code = response.responseStatus?.responseCode ?: ""
            if (code == "GL-200") {
                LicenseResult.Success(response.licenseDeviceEntity!!)
            } else {
                LicenseResult.Failure(ErrorResult.create(11651,
                        getLicenseResultMessage(key, code)))
            }
        }
    }

    /**
     * @param key
     * @return Result of unregistering of device
     */
    override suspend fun unregisterDevice(key: String): LicenseResult<UnregisterDeviceResponseEntity> {
        return ApiCall.execute {
            val request = UnregisterDeviceBody(key)
            val response = service.unregisterDevice(request)
            // Unlike the other calls, the status is read without a null fallback, and the whole
            // response object becomes the success payload.
            val code = response.responseStatus.responseCode
            if (code == "GL-200") {
                LicenseResult.Success(response)
            } else {
                // Uses error id 11655, while the other three calls use 11651.
                LicenseResult.Failure(ErrorResult.create(11655,
                        getLicenseResultMessage(key, code)))
            }
        }
    }

    override suspend fun fetchTrial(): LicenseResult<LicenseDeviceTrialEntity> {
        return ApiCall.execute {
            val request = TrialEntityRequest()
            val response = service.registerTrialDevice(request)
            val code = response.responseStatus?.responseCode ?: ""
            if (code == "GL-200") {
                LicenseResult.Success(response.licenseDeviceTrialEntity!!)
            } else {
                // No key is available here, so the generic helper is used, and any non-success
                // code becomes the unknown-problem text followed by the code.
                LicenseResult.Failure(ErrorResult.create(11651, getErrorMessage(code)))
            }
        }
    }

    companion object {

        /**
         * Get translated error message for specific response code from backend.
         * @param code response code from backend
         * @return returns message for this response code (error, ..)
         */
        private fun getErrorMessage(code: String): String {
            return if (code == "GL-200") {
                ""
            } else {
                // For example, code "GL-999" gives the unknown-problem text followed by ":
                // GL-999".
                ResourceUtils.getString(R.string.unknown_problem) + ": $code"
            }
        }

        /**
         * Get translated message for license result
         * @param key license key
         * @param code response code from backend
         * @return returns message for this response code (error, ..)
         */
        private fun getLicenseResultMessage(key: String, code: String): String {
            // Logs the key and code at debug level before mapping them.
            Logger4.d("getLicenseResultMessage($key, $code)")
            // Known codes map to fixed resources, and "GL-621" and "GL-624" share the same
            // message. The resources ending in _X receive the key as a format argument. Any
            // unlisted code falls back to the unknown-problem text with the code appended.
            return when (code) {
                "GL-200" -> ""
                "GL-621" -> ResourceUtils.getString(R.string.license_dradenia_invalid_X, key)
                "GL-622" -> ResourceUtils.getString(R.string.license_dradenia_expired_X, key)
                "GL-623" -> ResourceUtils.getString(R.string.license_dradenia_no_free_devices_X, key)
                "GL-624" -> ResourceUtils.getString(R.string.license_dradenia_invalid_X, key)
                "GL-652" -> ResourceUtils.getString(R.string.las_check_fail_message)
                "GL-661" -> ResourceUtils.getString(R.string.las_cannot_unregister_device_message)
                else -> ResourceUtils.getString(R.string.unknown_problem) + ": $code"
            }
        }
    }
}
