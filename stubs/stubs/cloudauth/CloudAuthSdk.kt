/*
 * Stand-ins for the core classes of the Dropbox SDK that the auth session state o/AuthSession.kt
 * names (the servers' host names, the PKCE manager, the kind of token asked for, the request
 * config and the parameters of one auth request): the SDK is not in this build. They only hold
 * values; no request is made and no server is asked.
 */
package stubs.cloudauth

import o.OwnerType
import java.security.MessageDigest
import java.security.SecureRandom
import android.util.Base64

/** Host names of the storage's servers: API, content, web and notifications. */
class Host(val api: String, val content: String, val web: String, val notify: String)

/**
 * Proof key (PKCE) of one auth flow: a random code verifier made when the manager is made, and
 * its S256 code challenge sent with the auth request.
 */
class PkceManager {

    /** 128 random characters of the unreserved set the PKCE verifier allows. */
    val codeVerifier: String = randomVerifier()

    /** Base64url (without padding) of the SHA-256 of [codeVerifier]. */
    val codeChallenge: String = Base64.encodeToString(
        MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII)),
        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    private fun randomVerifier(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"
        val random = SecureRandom()
        return String(CharArray(128) { chars[random.nextInt(chars.length)] })
    }
}

/** Kind of access token asked for: short-lived only, with a refresh token, or long-lived. */
enum class TokenAccessType(private val value: String) {
    ONLINE("online"), OFFLINE("offline"), LEGACY("legacy");

    /** The value sent as the token access type of the auth request. */
    override fun toString(): String = value
}

/** Settings of the requests made to the storage: the client's identifier and the user's locale. */
class RequestConfig(val clientIdentifier: String, val userLocale: String? = null)

/** Parameters of one auth request, handed by the caller to the auth flow. */
class AuthParams(
    val appKey: String? = null,
    val apiType: String? = null,
    val desiredUid: String? = null,
    val alreadyAuthedUids: List<String>? = null,
    val sessionId: String? = null,
    val tokenAccessType: TokenAccessType? = null,
    val requestConfig: RequestConfig? = null,
    val host: Host? = null,
    val scope: String? = null,
    val includeGrantedScopes: OwnerType? = null
)
