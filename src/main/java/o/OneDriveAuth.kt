/*
 * Provides OAuth 2.0 authorization-code sign-in against Microsoft's common identity endpoints,
 * with Microsoft Graph user and file scopes. The overrides give OAuthProvider its two token
 * storage keys, the authorization URL, and the two form POSTs to the token endpoint: one trades a
 * code for tokens, the other renews with the stored refresh token. A single shared instance comes
 * from the companion's get.
 */
package o

import com.dradenia.locus.core.R
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class OneDriveAuth : OAuthProvider() {

    private val tokenStorageKey = "KEY_S_SERVICE_MS_GRAPH_OAUTH_TOKEN2"

    private val refreshStorageKey = "KEY_S_SERVICE_MS_GRAPH_OAUTH_REFRESH_TOKEN2"

    override fun tokenKey(): String {
        return tokenStorageKey
    }

    override fun refreshKey(): String {
        return refreshStorageKey
    }

    override fun authorizationUrl(): HttpUrl {
        // Asks for the code to come back in the redirect's query string. offline_access in the
        // scope lets the token response include a refresh token.
        return "https://login.microsoftonline.com/common/oauth2/v2.0/authorize".toHttpUrl()
            .newBuilder()
            .addQueryParameter("client_id", clientId)
            .addQueryParameter("response_type", "code")
            .addQueryParameter("redirect_uri", redirectUri)
            .addQueryParameter("response_mode", "query")
            .addQueryParameter("scope", "offline_access User.Read Files.ReadWrite.All")
            .addQueryParameter("access_type", "offline")
            .addQueryParameter("state", "examplecorp")
            .build()
    }

    /**
     * Trades an authorization code for tokens. The scope and redirect URI repeat those sent in
     * authorizationUrl.
     */
    override fun requestToken(code: String): BoundsListenerApi {
        return UrlCaller.client
            .post("https://login.microsoftonline.com/common/oauth2/v2.0/token")
            .body(FormBody.Builder()
                .add("client_id", clientId)
                .add("scope", "offline_access User.Read Files.ReadWrite.All")
                .add("code", code)
                .add("redirect_uri", redirectUri)
                .add("grant_type", "authorization_code")
                .build())
            .execute()
    }

    override fun refreshToken(): BoundsListenerApi {
        // Same endpoint and form as requestToken, but with the stored refresh token and the
        // refresh_token grant type.
        return UrlCaller.client
            .post("https://login.microsoftonline.com/common/oauth2/v2.0/token")
            .body(FormBody.Builder()
                .add("client_id", clientId)
                .add("scope", "offline_access User.Read Files.ReadWrite.All")
                .add("refresh_token", storedRefreshToken())
                .add("redirect_uri", redirectUri)
                .add("grant_type", "refresh_token")
                .build())
            .execute()
    }

    companion object {

        /**
         * Both values are read from string resources once, when the companion object is
         * initialized.
         */
        private val clientId: String = ResourceUtils.getString(R.string.onedrive_key)

        val redirectUri: String = ResourceUtils.getString(R.string.onedrive_redirect_uri)

        @Volatile
        private var instance: OneDriveAuth? = null

        fun get(): OneDriveAuth {
            // Double-checked locking: the unlocked check skips synchronization once the instance
            // is set. The check inside the lock stops two racing threads from each creating one,
            // and @Volatile makes the assignment visible to other threads.
            instance ?: synchronized("OAuthMsGraph") {
                instance ?: OneDriveAuth().let {
                    instance = it
                }
            }
            return instance!!
        }
    }
}
