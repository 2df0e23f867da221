package o

import app.Logger4

/**
 * Logger of the sign-in code (passed along with its hashing, see [Sha256Helper]): its messages
 * go to [Logger4] under the tag [TAG].
 */
class AuthLogger {

    /** Logs [msg] as an error. */
    fun e(msg: String) {
        Logger4.e(null, TAG, msg)
    }

    companion object {

        /** Tag of the sign-in messages. */
        const val TAG = "Auth"

        /** The shared logger. */
        @JvmField
        val log = AuthLogger()
    }
}
