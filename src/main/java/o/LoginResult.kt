package o

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/**
 * Contains the result of a login attempt.
 */
data class LoginResult(
    /**
     * The new [AccessToken].
     */
    val accessToken: AccessToken,

    /**
     * The new [AuthenticationToken], if any.
     */
    val authenticationToken: AuthenticationToken?,

    /**
     * The set of recently granted [AccessToken] permissions.
     */
    val recentlyGrantedPermissions: Set<String>,

    /**
     * The set of recently denied [AccessToken] permissions.
     */
    val recentlyDeniedPermissions: Set<String>
)
