package com.dradenia.locus.features.licenseDradenia.entities

import android.app.Application
import android.os.Build

import com.dradenia.locus.utils.Native

import o.AppContext
import o.DeviceIdentity

/**
 * Trial request. Flavor, device id and device spec are taken from the running app and device.
 */
class RequestTrialEntity {

    /**
     * As in the license request, these run on construction and need AppContext to already hold the
     * Application.
     */
    var flavor: Int = Native.getVersionType(AppContext.get() as Application)
    var deviceId: String = DeviceIdentity.deviceId()
    var deviceSpec: String =
        Build.MANUFACTURER + "|" + Build.DEVICE + "|" + Build.MODEL

    override fun toString(): String {
        return "CheckDeviceEntity [flavor: $flavor" +
                ", deviceId: $deviceId" +
                ", deviceSpec: $deviceSpec]"
    }

}
