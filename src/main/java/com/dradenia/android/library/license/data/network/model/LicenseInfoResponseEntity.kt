package com.dradenia.android.library.license.data.network.model

/**
 * Response for information about license.
 */
class LicenseInfoResponseEntity {

    /** Current status of response */
    var responseStatus: ResponseStatusEntity? = null

    /** Detailed entity with all data */
    var licenseEntity: LicenseInfoEntity? = null

    /**
     * Prints both nested parts; a missing licenseEntity appears as the text null.
     */
    override fun toString() = "ResponseEntity [responseStatus: $responseStatus, " +
            "licenseEntity: $licenseEntity, ]"
}
