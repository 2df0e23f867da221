package com.dradenia.android.library.license.data.network.model

import android.os.Build
import o.DeviceIdentity
import o.MapApplication

/**
 * Entity with data for the trial. This data class is automatically serialized
 * to JSON with content, detailed in constructor.
 */
class TrialEntityRequest {

    /** currently used flavor */
    var flavor = MapApplication.getGlobalType().appType()
    /** unique device identifier */
    var deviceId = DeviceIdentity.deviceId()
    /** device specification */
    var deviceSpec = "${Build.MANUFACTURER}|${Build.DEVICE}|${Build.MODEL}"

    /**
     * Prints the values captured at construction unless a field was later reassigned; output is
     * labelled CheckDeviceEntity.
     */
    override fun toString(): String {
        return "CheckDeviceEntity [flavor: $flavor, " +
                "deviceId: $deviceId, deviceSpec: $deviceSpec]"
    }
}
