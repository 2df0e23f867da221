package com.dradenia.locus.features.licenseDradenia.entities

/**
 * Each part is nullable and starts null, so a response fills only the parts it carries.
 */
class ResponseEntity {

    var responseStatus: ResponseStatusEntity? = null
    var licenseEntity: LicenseEntity? = null
    var licenseDeviceEntity: LicenseDeviceEntity? = null
    var licenseDeviceTrialEntity: LicenseDeviceTrialEntity? = null

    /**
     * Make a String that lists the present fields
     *
     * @return a string of the values of present fields
     */
    override fun toString(): String {
        // Kotlin string concatenation prints a null part as "null" and does not throw.
        return "ResponseEntity [responseStatus: " + responseStatus + ", licenseEntity: " +
                licenseEntity + ", licenseDeviceEntity: " + licenseDeviceEntity +
                "licenseDeviceTrialEntity: " + licenseDeviceTrialEntity + "]"
    }
}
