package o

import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebView
import com.dradenia.locus.core.R
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Class designed to solve various authorizations needed for some of services.
 */
abstract class OAuthHandler {

    private var callback: OAuthCallback? = null

    /**
     * Current access token
     */
    val accessToken: String
        get() = AppPreferences.get().getString(accessTokenKey(), "")

    val isAuthorized: Boolean
        get() = accessToken.isNotEmpty()

    /**
     * Spawn specific request for exchanging authorization code
     * @param authCode received authorization code
     */
    protected abstract fun buildRequest(authCode: String): WebRequest

    protected abstract fun baseUrl(): UrlBuilder

    /**
     * Key for access token in shared preferences
     * @return key for access token
     */
    protected abstract fun accessTokenKey(): String?

    /**
     * Key for refresh token in shared preferences
     * @return key for refresh token
     */
    protected abstract fun refreshTokenKey(): String?

    /**
     * Get request used for refreshing expired tokens.
     */
    protected abstract val refreshRequest: WebRequest?

    /*******************************************************************************
     **                              ACCESS TOKEN                                 **
     *******************************************************************************/

    /**
     * Save access token [at]
     * @param at token to save
     */
    private fun saveAccessToken(at: String) {
        AppPreferences.get().putString(accessTokenKey(), at)
    }

    /**
     * Get stored refresh token
     * @return stored token
     */
    protected fun getRefreshToken(): String {
        return AppPreferences.get().getString(refreshTokenKey(), "")
    }

    /**
     * Store refresh token
     * @param rt refresh token to store
     */
    private fun saveRefreshToken(rt: String) {
        if (Validate.hasText(rt)) {
            AppPreferences.get().putString(refreshTokenKey(), rt)
        } else {
            AppPreferences.get().putString(refreshTokenKey(), "")
        }
    }

    /**
     * Logout from cloud server
     */
    fun logout() {
        // remove access token
        saveAccessToken("")

        // clear all web cookies
        Network.clearWebCookies(null as WebView?)

        // post events
        EventBus.getDefault().post(AuthEvent.StateChanged(this))
    }

    /*******************************************************************************
     **                          AUTHORIZATION METHODS                            **
     *******************************************************************************/

    /**
     * Start authorization process
     * @param callback callback for various calls
     * @param async execution mode of the process
     */
    fun start(callback: OAuthCallback, async: ExecutionMode) {
        // debug flag resolved at runtime
        if ((ClassResolver.resolve(4 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        TextUtils.indexOf("", "", 0).toChar(),
                        261 - View.combineMeasuredStates(0, 0)) as Class<*>)
                        .getField("ParcelableVolumeInfo").getBoolean(null)) {
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logSettings, null), "doAction($callback, $async)")
            }
        }

        // store listener for later
        this.callback = callback

        // perform authorization
        handleAuthUrl(null, async)
    }

    /**
     * Try to finish authorization from passed [url]
     * @param url url for finishing authorization process
     * @param mode action mode
     */
    private fun handleAuthUrl(url: String?, mode: ExecutionMode) {
        val paramAuthCode = if (url != null) Uri.parse(url).getQueryParameter("code") else null
        val paramError = if (url != null) Uri.parse(url).getQueryParameter("error") else null

        // debug flag resolved at runtime
        if ((ClassResolver.resolve(4 - TextUtils.getOffsetBefore("", 0),
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        262 - SystemClock.currentThreadTimeMillis().compareTo(-1L)) as Class<*>)
                        .getField("ParcelableVolumeInfo").getBoolean(null)) {
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logSettings, null),
                        "doOAuthorization(${url?.substringBefore('?')}, $mode), paramAuthCode: ${paramAuthCode?.let { "***" }}, paramError: $paramError")
            }
        }

        if (paramError != null && !paramError.isBlank()) {
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(logSettings, null),
                        "doOAuthorization($url, $mode), error: $paramError")
            }

            val tmpCallback = this.callback
            tmpCallback?.onError(11105, paramError)
            this.callback = null
            return
        }

        // perform request for token
        when (mode) {
            ExecutionMode.SYNC -> requestToken(paramAuthCode)
            ExecutionMode.ASYNC -> runAsync { requestToken(paramAuthCode) }
            ExecutionMode.ASYNC_WITH_DIALOG -> DialogHandler.show(ActivityHolder.getCurrentActivity()) { requestToken(paramAuthCode) }
        }
    }

    /**
     * Request new token from server
     * @param authCode code that should be exchange for token
     */
    private fun requestToken(authCode: String?) {
        try {
            // already authorized, notify callback
            if (Validate.hasText(accessToken)) {
                callback?.onSuccess()
                callback = null
                return
            }

            // exchange received auth code for token
            if (!authCode.isNullOrBlank()) {
                onAuthorized(authCode)
                return
            }

            // check if we have online connection
            if (!Network.isOnline()) {
                val tmpCallback = this.callback
                tmpCallback?.onError(10099, "")
                this.callback = null
                return
            }

            // start authorization activity
            MainThread.post {
                LoginBrowser.showLogin(ActivityHolder.getCurrentActivity(), baseUrl().build().toString())
            }
        } catch (e: Exception) {
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logSettings, null), "authorize()")
            }
            logout()
            Messages.notifyError(11105, ResourceUtils.getString(R.string.action_can_not_be_done_now_try_again_later), e)
        }
    }

    private fun onAuthorized(authCode: String) {
        val builtRequest = buildRequest(authCode)

        // execute request and get status
        if (executeRequest(builtRequest)) {
            val msg = ResourceUtils.getString(R.string.login_valid) + "\n\n" + ResourceUtils.getString(R.string.close_browser_to_return)
            Messages.show(msg)

            // notify callback about stored token
            requestToken(null)

            // send user back to app
            ShowBrowser.launch(ActivityHolder.getCurrentActivity())

            // send notifications back
            EventBus.getDefault().post(AuthEvent.StateChanged(this))
        }
    }

    /*******************************************************************************
     **                             OAUTH REFRESH TOKEN                           **
     *******************************************************************************/

    /**
     * Request for refresh of current access token
     */
    fun refreshExpiredToken(): Boolean {
        // debug
        if ((ClassResolver.resolve(Process.getElapsedCpuTime().compareTo(0L) + 3,
                        View.combineMeasuredStates(0, 0).toChar(),
                        Drawable.resolveOpacity(0, 0) + 261) as Class<*>)
                        .getField("ParcelableVolumeInfo").getBoolean(null)) {
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logSettings, null), "refreshExpiredToken()")
            }
        }

        // check if we have refresh token
        if (!Validate.hasText(getRefreshToken())) {
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logSettings, null), "refreshExpiredToken(), invalid refresh token")
            }
            return false
        }

        // get new access token
        return refreshRequest?.let { executeRequest(it) } ?: false
    }

    private fun executeRequest(rec: WebRequest): Boolean {
        val response = HttpClient.execute(rec)
        var success = false

        if (response.isSuccessful) {
            val jsonStr = response.body
            val valueMap = parseJson(jsonStr ?: "")
            val accessToken = valueMap.optString("access_token").takeIf { it.isNotBlank() }
            val refreshToken = valueMap.optString("refresh_token").takeIf { it.isNotBlank() }
            if (accessToken != null) {
                saveAccessToken(accessToken)
                if (refreshToken != null) {
                    saveRefreshToken(refreshToken)
                }
                success = true
            }
        }

        // check for error
        if (!success) {
            val errorResult = response.errorOf()
            val jsonStr = response.body
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(logSettings, null),
                        "executeRequestOnToken($rec), response: ${response.status}, body: $jsonStr")
            }

            // get error message
            var tmpMapError = false
            if (Validate.hasText(jsonStr)) {
                val tmpMap = JsonParser.parse(jsonStr) ?: ValueMap()
                if (tmpMap.optString("error") == "invalid_grant" || tmpMap.optString("errorMessage") == "invalid_grant") {
                    // remove current token
                    val warnSettings = LogCategory.default
                    if (warnSettings.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(warnSettings, null),
                                "executeRequestOnToken(), invalid_grant, clearing login")
                    }
                    logout()
                    callback?.onError(errorResult.code(), ResourceUtils.getString(R.string.check_connection_or_try_again_later))
                    tmpMapError = true
                }
            }

            // notify with base error
            if (!tmpMapError) {
                callback?.onError(errorResult.code(), errorResult.message().toString())
            }
            callback = null
        }

        StreamUtils.closeQuietly(response)
        return success
    }

    protected open fun parseJson(body: String): ValueMap = JsonParser.parse(body) ?: ValueMap()

    /*******************************************************************************
     **                               OAUTH RESOLVER                              **
     *******************************************************************************/

    companion object {

        const val MAX_RETRIES = 8

        /**
         * Indicate that we go manual authorize with passed [intent]
         * @param intent intent with needed info for authentication
         */
        fun authorize(intent: Intent?): Boolean {
            return if (intent != null && intent.action == Intent.ACTION_VIEW) {
                handleResponse(intent.dataString)
            } else false
        }

        /**
         * Handle authorization URL
         * @param url authorization URL to process
         * @return `true` if callback was processed
         */
        fun handleResponse(url: String?): Boolean {
            if ((ClassResolver.resolve(3 - ImageFormat.getBitsPerPixel(0),
                            TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f).toChar(),
                            TextUtils.indexOf("", "") + 261) as Class<*>)
                            .getField("ParcelableVolumeInfo").getBoolean(null)) {
                val logSettings = LogCategory.default
                if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logSettings, null),
                            "handleOAuthResponse(${url?.substringBefore('?')})")
                }
            }

            // ensure url is an actual URL
            if (!Validate.hasText(url)) {
                return false
            }

            // perform authorization with received tokens
            val hand = getOAuthServiceByUrl(url ?: "")
            if (hand != null) {
                hand.handleAuthUrl(url, ExecutionMode.ASYNC)
                return true
            }

            // handled callback
            return false
        }

        /**
         * Get relating OAuth service by passed [url]
         * @param url URL with needed authentication parameters
         * @return corresponding OAuth service or `null` if not relates to any service
         */
        private fun getOAuthServiceByUrl(url: String): OAuthHandler? {
            if ((ClassResolver.resolve(4 - (ViewConfiguration.getTouchSlop() shr 8),
                            KeyEvent.normalizeMetaState(0).toChar(),
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 261) as Class<*>)
                            .getField("ParcelableVolumeInfo").getBoolean(null)) {
                val logSettings = LogCategory.default
                if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logSettings, null),
                            "getOAuthServiceByUrl(${url.substringBefore('?')})")
                }
            }

            if (url.isEmpty()) {
                return null
            }

            return when {
                url.startsWith("locus://oauth.callback/googleEx") -> GoogleOAuthConfig.get() as OAuthHandler
                OneDriveAuth.redirectUrl.isNotBlank() && url.startsWith(OneDriveAuth.redirectUrl) -> OneDriveAuth.get() as OAuthHandler
                else -> AppContext3.getInstance().getHandler(url)
            }
        }
    }

    /*******************************************************************************
     **                              SERVICE CALLBACK                             **
     ******************************************************************************/

    /**
     * Callback for results of authorization
     */
    interface OAuthCallback {

        /**
         * New token received
         */
        fun onSuccess()

        /**
         * Error occurs during process
         * @param errorCode error code
         * @param errorMsg error message
         */
        fun onError(errorCode: Int, errorMsg: String?)
    }
}
