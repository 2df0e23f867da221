package com.dradenia.android.library.license.data.network.model

import android.os.Build
import o.DeviceIdentity
import o.LocusVersionType

/**
 * Unregistration request body.
 *
 * @property licenseKey   The ID of the license.
 * @property flavor       The ID of the app flavour.
 * @property deviceId     Unique ID of the device that is being unregistered.
 * @property deviceSpec   Specification of the device
 */
data class UnregisterDeviceBody(
    val licenseKey: String,
    val flavor: Int = LocusVersionType.flavorHolder.currentFlavor().flavor,
    val deviceId: String = DeviceIdentity.deviceId(),
    val deviceSpec: String = "${Build.MANUFACTURER}|${Build.DEVICE}|${Build.MODEL}"
)
