package com.dradenia.android.library.license.data.network.model

/**
 * Response for information about license.
 */
class LicenseDeviceResponse {

    /** Current status of response */
    var responseStatus: ResponseStatusEntity? = null

    /** Detailed entity with all data */
    var licenseDeviceEntity: LicenseDeviceResponseEntity? = null

    /**
     * Nested entities print through their own toString, so a missing part appears as null.
     */
    override fun toString() = "ResponseEntity [responseStatus: $responseStatus, " +
            "licenseDeviceEntity: $licenseDeviceEntity]"
}
