package com.dradenia.android.library.license.data.network.model

/**
 * Detailed entity used on server side. This data class is automatically serialized
 * from JSON to object.
 *
 * @param id custom unique ID value (GUID) used as unique identification of item on server
 * @param flavor currently used flavor
 * @param deviceId unique device identifier
 * @param deviceSpec device specification
 * @param startTime start of trial, in UTC millis
 * @param expirationTime end of device trial, in UTC millis
 * @param remainingTrialMillis remaining trial time, in millis
 */
class LicenseDeviceTrialEntity {

    /** custom unique ID of this item */
    var id = ""
    /** version of current app */
    var flavor = -1
    /** unique device identifier */
    var deviceId = ""
    /** device specification */
    var deviceSpec = ""
    /** start time of trial in UTC millis*/
    var startTime: Long = 0L
    /**  end date of device trial */
    var expirationTime: Long = 0L
    /** remaining trial time, in millis */
    var remainingTrialMillis: Long = 0L

    /**
     * Output is labelled CheckDeviceEntity rather than the class name, so logs must be searched
     * for that label.
     */
    override fun toString(): String {
        // All three time values print as raw millis numbers with no date formatting.
        return "CheckDeviceEntity [id: $id, flavor: $flavor, deviceId: $deviceId, " +
                "deviceSpec: $deviceSpec, startTime: $startTime, " +
                "expirationTime: $expirationTime" + "remainingTrialMillis: $remainingTrialMillis]"
    }

}
