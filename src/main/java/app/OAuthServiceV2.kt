package app

import android.content.Intent

/**
 * OAuth 2 callbacks: an intent is referred to this service only when it opens the callback
 * address of an authorization this app started ([pendingCallback]).
 */
object OAuthServiceV2 {

    /** Callback address of the authorization in progress, `null` when none is. */
    var pendingCallback: String? = null

    fun isReferred(intent: Intent): Boolean {
        val callback = pendingCallback ?: return false
        return intent.dataString?.startsWith(callback) == true
    }
}
