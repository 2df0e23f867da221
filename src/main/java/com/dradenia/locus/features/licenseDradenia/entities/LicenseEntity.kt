/*
 * Plain holder for a license record: type, flavor, device count, a duration given as a time unit
 * and count, a validity window, a description and timestamps. Every field is mutable and starts
 * empty, zero or false, and toString prints them in declaration order.
 */
package com.dradenia.locus.features.licenseDradenia.entities

class LicenseEntity {
    var id: String = ""
    var licenseType: String = ""
    /**
     * Flavor is a String here, while the device and trial entities hold it as an Int.
     */
    var flavor: String = ""
    var numDevices: Int = 0
    var timeUnit: String = ""
    var numOfTimeUnits: Int = 0
    var validFrom: Long = 0
    var validTill: Long = 0
    var description: String = ""
    var registrationDate: Long = 0
    var created: Long = 0
    /**
     * validFrom and validTill default to 0, so a zero timestamp alone does not show whether a
     * bound was given; these separate flags, false by default, carry that.
     */
    var validTillDefined: Boolean = false
    var validFromDefined: Boolean = false
    var activated: Boolean = false

    override fun toString(): String {
        return "LicenseEntity [id: $id" +
                ", licenseType: $licenseType" +
                ", flavor: $flavor" +
                ", numDevices: $numDevices" +
                ", timeUnit $timeUnit" +
                ", numOfTimeUnits: $numOfTimeUnits" +
                ", validFrom: $validFrom" +
                ", validTill: $validTill" +
                ", description: $description" +
                ", registrationDate: $registrationDate" +
                ", created: $created" +
                ", validTillDefined: $validTillDefined" +
                ", validFromDefined: $validFromDefined" +
                ", activated: $activated]"
    }


}
