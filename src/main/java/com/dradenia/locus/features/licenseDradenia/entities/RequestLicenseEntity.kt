package com.dradenia.locus.features.licenseDradenia.entities

import android.app.Application
import android.os.Build

import com.dradenia.locus.utils.Native

import o.AppContext
import o.DeviceIdentity

/**
 * License request. Flavor, device id and device spec are taken from the running app and device.
 */
class RequestLicenseEntity {
    /**
     * The only field the caller has to fill; it stays empty otherwise.
     */
    var licenseKey: String = ""
    /**
     * These initializers run on construction, so AppContext must already hold the Application and
     * the device id must be available.
     */
    var flavor: Int = Native.getVersionType(AppContext.get() as Application)
    var deviceId: String = DeviceIdentity.deviceId()
    var deviceSpec: String =
        Build.MANUFACTURER + "|" + Build.DEVICE + "|" + Build.MODEL


    override fun toString(): String {
        return "CheckDeviceEntity [licenseKey: $licenseKey" +
                ", flavor: $flavor" +
                ", deviceId: $deviceId, deviceSpec: $deviceSpec]"
    }

}
