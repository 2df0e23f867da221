/*
 * Stand-in for the Facebook login service (the SDK's LoginManager, CallbackManager and
 * FacebookCallback, used by o/FacebookProvider.java): the SDK is not in this build, so every
 * login ends with an error and no activity result belongs to it.
 */
package o

import android.app.Activity
import android.content.Intent
import com.facebook.FacebookException

/** Callback of a Facebook operation. */
interface OperationCallback2<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

/** Receives the activity results of the Facebook login screen. */
interface ActivityResultHandler2 {

    /** True if the result belonged to a Facebook login. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /** Creates handlers. */
    fun interface Factory {
        fun create(): ActivityResultHandler2
    }

    companion object {
        /** Creates handlers that never claim a result (no Facebook login screen is shown). */
        @JvmField
        val DEFAULT: Factory = Factory {
            object : ActivityResultHandler2 {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
            }
        }
    }
}

/** Access to the Facebook login. */
object FacebookSupport {

    /** Runs the login: registers the callback, asks for permissions, logs out. */
    class Manager {
        private var callback: OperationCallback2<LoginResult>? = null

        fun login(handler: ActivityResultHandler2, callback: OperationCallback2<LoginResult>) {
            this.callback = callback
        }

        /** Start the login screen: without the SDK the login fails at once. */
        fun requestPermissions(activity: Activity, permissions: Collection<String>) {
            val cb = callback ?: return
            callback = null
            cb.onError(FacebookException("Facebook login is not available"))
        }

        /** Log out of Facebook: no session to clear. */
        fun clear() {
            callback = null
        }
    }

    private val manager = Manager()

    fun getManager(): Manager = manager
}
