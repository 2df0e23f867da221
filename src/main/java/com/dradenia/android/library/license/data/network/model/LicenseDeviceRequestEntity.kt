package com.dradenia.android.library.license.data.network.model

import android.os.Build
import o.AppInfo
import o.DeviceIdentity
import o.MapApplication

/**
 * Request for license details. This data class is automatically serialized
 * to JSON with content, detailed in constructor.
 *
 * @param licenseKey current license key value
 */
data class LicenseDeviceRequestEntity(
        // unique license key
        val licenseKey: String,
        // version of current app
        val flavor: Int = MapApplication.getGlobalType().appType(),
        // unique device identifier
        val deviceId: String = DeviceIdentity.deviceId(),
        // device specification (manufacturer|device|model)
        val deviceSpec: String = "${Build.MANUFACTURER}|${Build.DEVICE}|${Build.MODEL}",
        // major version code of current app
        val majorVersionCode: Int = AppInfo.majorVersion()
)
