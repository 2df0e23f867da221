/*
 * Stand-in for the Facebook SDK (com.facebook:facebook-login), which is not in this build:
 * there is never a current access token or profile, so no Facebook account is ever signed in
 * (used by o/FacebookProvider.java and o/LoginResult.kt).
 */
package com.facebook

import android.net.Uri

/** Error reported by a Facebook login. */
open class FacebookException(message: String? = null) : RuntimeException(message)

/** Access token of a signed-in Facebook user. */
class AccessToken(val token: String, val userId: String) {
    companion object {
        /** The token of the signed-in user: none without the SDK. */
        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = null
    }
}

/** Authentication (OpenID) token of a login. */
class AuthenticationToken(val token: String)

/** Public profile of the signed-in Facebook user. */
class Profile(val id: String?, val name: String?) {

    /** Address of the profile picture in the given size: none without the SDK. */
    fun getProfilePictureUri(width: Int, height: Int): Uri = Uri.EMPTY

    companion object {
        /** The profile of the signed-in user: none without the SDK. */
        @JvmStatic
        fun getCurrentProfile(): Profile? = null
    }
}
