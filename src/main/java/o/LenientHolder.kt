package o

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException

/**
 * Holds a [String] value and a [FirebaseRemoteConfigException] error.
 */
class LenientHolder {

    /**
     * Both fields start as null and can only be assigned within this class.
     */
    var value: String? = null
        private set

    var error: FirebaseRemoteConfigException? = null
        private set
}
