package com.dradenia.android.library.license.data.network.model

/**
 * Detailed entity used on server side. This data class is automatically serialized
 * from JSON to object.
 *
 * @param id custom unique ID value (GUID) used as unique identification of item on server
 * @param licenseKey current license key value
 * @param majorVersionCode major version code, for which license is valid
 * @param flavor currently used flavor
 * @param deviceId unique device identifier
 * @param deviceSpec device specification
 * @param lastUsageTime last usage time of license, in UTC millis
 * @param licenseValidTill license is valid till, in UTC millis
 */
data class LicenseDeviceResponseEntity(
        // custom unique ID of this item
        val id: String = "",
        // unique license key
        val licenseKey: String = "",
        // major version code, for which license is valid
        val majorVersionCode: Int = 0,
        // version of current app
        val flavor: Int = -1,
        // unique device identifier
        val deviceId: String = "",
        // device specification
        val deviceSpec: String = "",
        // last usage time
        val lastUsageTime: Long = 0L,
        // license is valid till
        val licenseValidTill: Long = 0L
)
