package com.dradenia.android.library.accountService.data.network.model

/**
 * Every field defaults to an empty string, so none is ever null.
 */
class AsFcmAppRegistration {
    /**
     * ID of device
     */
    var deviceId: String = ""
    /**
     * Friendly name of the device (i.e. Pixel 7)
     */
    var deviceName: String = ""
    /**
     * Name of the application
     */
    var product: String = ""
    /**
     * Firebase token ID of associated device
     */
    var fcmToken: String = ""
}
