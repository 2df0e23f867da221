/*
 * Plain holder for a license key bound to one device, with its flavor, device spec and last usage
 * time; flavor starts at -1 and strings empty.
 */
package com.dradenia.locus.features.licenseDradenia.entities

class LicenseDeviceEntity {
    var id: String = ""
    var licenseKey: String = ""
    var flavor: Int = -1
    var deviceId: String = ""
    var deviceSpec: String = ""
    var lastUsageTime: Long = 0

    override fun toString(): String {
        return "CheckDeviceEntity [id: $id, licenseKey: $licenseKey" +
                ", flavor: $flavor, deviceId: $deviceId" +
                ", deviceSpec: $deviceSpec" +
                ", lastUsageTime: $lastUsageTime]"
    }

}
