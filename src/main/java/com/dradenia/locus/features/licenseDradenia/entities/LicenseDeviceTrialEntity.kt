/*
 * Plain holder for a device trial record: flavor, device id and spec, start and expiration times
 * and remaining trial milliseconds; numbers start at 0, flavor at -1, strings empty.
 */
package com.dradenia.locus.features.licenseDradenia.entities

class LicenseDeviceTrialEntity {

    var id: String = ""
    var flavor: Int = -1
    var deviceId: String = ""
    var deviceSpec: String = ""
    var startTime: Long = 0
    var expirationTime: Long = 0
    var remainingTrialMillis: Long = 0

    override fun toString(): String {
        return "CheckDeviceEntity [id: $id" +
                ", flavor: $flavor" +
                ", deviceId: $deviceId" +
                ", deviceSpec: $deviceSpec" +
                ", startTime: $startTime" +
                ", expirationTime: $expirationTime" +
                "remainingTrialMillis: $remainingTrialMillis]"
    }

}
