/*
 * Stand-in for the error of Firebase Remote Config (com.google.firebase:firebase-config, not in
 * this build): a FirebaseException with the message, and the cause when there is one.
 */
package com.google.firebase.remoteconfig

import com.google.firebase.FirebaseException

open class FirebaseRemoteConfigException : FirebaseException {

    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)
}
