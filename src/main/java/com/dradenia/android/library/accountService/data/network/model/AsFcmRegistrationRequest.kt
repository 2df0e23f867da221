package com.dradenia.android.library.accountService.data.network.model

/**
 * Registration starts as an empty instance, so it is never null.
 */
class AsFcmRegistrationRequest {
    /**
     * Firebase ID token to be verified
     */
    var firebaseTokenId: String = ""
    /**
     * FCM registration information
     */
    var registration: AsFcmAppRegistration = AsFcmAppRegistration()
}
