package com.dradenia.android.library.license.data.network.model

/**
 * Detailed entity used on server side. This data class is automatically serialized
 * from JSON to object.
 *
 * @param id unique custom ID (format is GUID)
 * @param licenseType name of license type
 * @param flavor name of flavor
 * @param numDevices allowed number of devices for use
 * @param timeUnit name of time unit
 * @param numOfTimeUnits number of time units
 * @param validFrom Unix time of first valid date, in seconds
 * @param validTill Unix time of last valid date, in seconds
 * @param description description
 * @param created date when was item created, in UTC millis
 * @param registrationDate date of registration, in UTC millis
 * @param validTillDefined true if "validTill" is defined, else false
 * @param validFromDefined true if "validFrom" is defined, else false
 * @param activated true if license is activated, else false
 */
class LicenseInfoEntity {

    /** unique custom ID (format is GUID) */
    var id = ""
    /** license type value */
    var licenseType = ""
    /** type name of flavor*/
    var flavor = ""
    /** number of available devices */
    var numDevices = 0
    /** information about time unit */
    var timeUnit = ""
    /** specification of time unit */
    var numOfTimeUnits = 0
    /** Unix time of first valid date, in seconds */
    var validFrom = 0L
    /** Unix time of last valid date, in seconds */
    var validTill = 0L
    /** basic description */
    var description = ""
    /** date of registration, in UTC millis */
    var registrationDate = 0L
    /** license creation time, in UTC millis */
    var created = 0L
    /** true if validTill value is correctly defined */
    var validTillDefined = false
    /** true if validFrom value is correctly defined */
    var validFromDefined = false
    /** true if license is activated */
    var activated = false

    /**
     * Output is labelled LicenseEntity, not the class name.
     */
    override fun toString(): String {
        // Times print raw and in mixed units. validFrom and validTill are seconds while
        // registrationDate and created are millis, so 86400 in validTill matches 86400000 in
        // created. The defined flags are printed alongside because the default zero alone does not
        // show whether a time was set.
        return "LicenseEntity [id: $id, licenseType: $licenseType, " +
                "flavor: $flavor, numDevices: $numDevices, timeUnit " + timeUnit + ", " +
                "numOfTimeUnits: $numOfTimeUnits, validFrom: $validFrom, " +
                "validTill: $validTill, description: $description, " +
                "registrationDate: $registrationDate, created: $created, " +
                "validTillDefined: $validTillDefined, validFromDefined: $validFromDefined, " +
                "activated: $activated]"
    }
}
