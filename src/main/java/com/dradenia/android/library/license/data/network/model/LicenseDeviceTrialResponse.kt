package com.dradenia.android.library.license.data.network.model

/**
 * Response for information about free trial.
 */
class LicenseDeviceTrialResponse {

    /** Current status of response */
    var responseStatus: ResponseStatusEntity? = null

    /** Detailed entity with all data */
    var licenseDeviceTrialEntity: LicenseDeviceTrialEntity? = null

    /**
     * Concatenating a null responseStatus prints the text null instead of throwing.
     */
    override fun toString() = "ResponseEntity [responseStatus: " + responseStatus + ", " +
            "licenseDeviceTrialEntity: $licenseDeviceTrialEntity]"
}
