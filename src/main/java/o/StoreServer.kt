/*
 * Talks to the store server. `request` wraps `handleRequest`, which sends one HTTP call with a
 * user agent and an Authorization header built by `prepareClientInfo`. `parseResponse` then reads
 * the JSON `responseStatus` and either returns the parsed value or retries, after resetting the
 * session, clearing the token or asking for login. Otherwise it reports an error to the callback.
 * Each retry raises `depth`, and attempts stop at depth 3. `historyUrl` and `subscriptionsUrl` put
 * the same client info, Base64-encoded, into a query parameter.
 */
package o

import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.util.Base64
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.locus.core.R
import app.Logger4
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object StoreServer {

    val baseUri: String = ParamReader.getString(R.string.los_uri_store)

    /**
     * Computed once when the object is initialised. It must stay below `baseUri`, because
     * `storeUrl` may read `baseUri` and properties initialise in order.
     */
    val isDevStore: Boolean = this.storeUrl().contains("locus-store-dev")

    private fun storeUrl(): String {
        val privateConfig = PrivateConfig().takeIf { StringUtils.hasText(it.host) }
        return privateConfig?.let {  "https://" + it.host + "/store/" } ?: (this.baseUri + "/store/")
    }

    /**
     * For example, ("user", "history") yields …/store/user/history?langcode=…&locustype=…, with
     * each segment encoded by `addPathSegment`.
     */
    fun buildUrl(vararg pathSegments: String): HttpUrl.Builder {
        this.storeUrl().toHttpUrlOrNull()?.newBuilder()?.let { builder ->
            for (segment in pathSegments) {
                builder.addPathSegment(segment)
            }
            builder.addQueryParameter("langcode", LocaleParams.instance.languageCode())
            builder.addQueryParameter("locustype", LocusVersionType.instance.current().typeCode.toString())
            return builder
        }
        // Reached only when the store URL does not parse as an HTTP URL.
        throw IllegalArgumentException("Invalid url: ${this.storeUrl()}")
    }

    /**
     * Adapts the caller's callback. A result that is `RequestAware` gets the request attached only
     * when the request is a `ZOrderRequest`, and errors are logged at warn level before being
     * forwarded unchanged.
     */
    fun <T> request(request: ApiRequest<out T>, callback: Callback<in T>) {
        this.handleRequest(request, 0, object : Callback<T> {
            override fun onSuccess(value: T) {
                if (value is RequestAware && request is ZOrderRequest) {
                    value.setRequest(request)
                }
                callback.onSuccess(value)
            }

            override fun onError(error: DefaultCompositeHolder) {
                val logger = LogCategory.default
                // The priority test skips formatting the log line when warnings are below the
                // category's threshold.
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "onFailed($error)")
                }
                callback.onError(error)
            }
        })
    }

    fun historyUrl(): String {
        val builder: HttpUrl.Builder = this.buildUrl("user", "history")
        // A null callback means a failed permission check during client-info building is not
        // reported anywhere.
        val asString: String = this.prepareClientInfo(null).build().asString()
        // Flag 0 is `Base64.DEFAULT`, whose output can contain line breaks. `addQueryParameter`
        // percent-encodes them along with the rest of the value.
        builder.addQueryParameter("authorization", Base64.encodeToString(asString.toByteArray(Charsets.UTF_8), 0))
        return builder.build().toString()
    }

    fun subscriptionsUrl(): String {
        val builder: HttpUrl.Builder = this.buildUrl("user", "history", "subscriptions")
        val asString: String = this.prepareClientInfo(null).build().asString()
        builder.addQueryParameter("authorization", Base64.encodeToString(asString.toByteArray(Charsets.UTF_8), 0))
        return builder.build().toString()
    }

    private fun <T> handleRequest(request: ApiRequest<out T>, depth: Int, callback: Callback<in T>) {
        // Depths 0, 1 and 2 send a request, so at most three calls are made before the caller gets
        // error 10104.
        if (depth >= 3) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "handleRequest($request, $depth, $callback), too many requests without valid response")
            }
            callback.onError(DefaultCompositeHolder(10104, "StoreServerUtils").apply {
                message = "Too many requests"
            })
        } else {
            val requestBuilder = ApiClient.newBuilder().url(request.url())
            requestBuilder.addHeader("User-Agent", UserAgent.instance.get() + " (gzip)")
            // Client info is rebuilt on every attempt, so a retry after a token or session reset
            // sends the updated credentials.
            requestBuilder.addHeader("Authorization", "Locus " + this.prepareClientInfo(callback).build().asString())

            // Runs after the default headers are added, so the request can add its own headers or
            // change the builder further.
            request.prepare(requestBuilder)

            val response = ApiClient.execute(requestBuilder)
            try {
                if (response.isSuccessful) {
                    // A null result means `parseResponse` has already reported an error or started
                    // a retry, so `onSuccess` must not be called.
                    parseResponse(request, response, depth, callback)?.let { result ->
                        if (result is RequestAware) {
                            result.setLonLat(ResponseUtils.findValue(response.body.source(), "lonlat").asString().toString())
                        }
                        callback.onSuccess(result)
                    }
                } else if (response.code == 10102) {
                    handleRequest(request, depth + 1, callback)
                } else {
                    callback.onError(ResponseUtils.errorOf(response))
                }
            } finally {
                // Retries run inside this try, so a nested attempt executes while this response is
                // still open. It is closed only after the whole chain returns.
                IoUtils.closeQuietly(response)
            }
        }
    }

    private fun <T> parseResponse(request: ApiRequest<out T>, response: Response, depth: Int, callback: Callback<in T>): T? {
        val buffer = ResponseUtils.toBytes(response)

        // A missing or empty body yields 10105, and a JSON object without `responseStatus` yields
        // 10106; in both cases the result is null.
        if (buffer == null || buffer.size == 0) {
            callback.onError(DefaultCompositeHolder(10105, "StoreServerUtils"))
            return null
        } else {
            // The cast throws if the parsed top-level value is not a JSON object.
            val jObject = JsonParser.instance.parse(buffer) as JsonObject
            if (!jObject.containsKey("responseStatus")) {
                callback.onError(DefaultCompositeHolder(10106, "StoreServerUtils"))
                return null
            } else {
                val status = ResponseStatus(jObject["responseStatus"] as JsonObject)
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "getValidResponse($response, $callback), received: $jObject, status: $status")
                }

                // status codes returned by the store server
                return when (status.code) {
                    // This is the only status that produces a value; every other branch returns
                    // null.
                    20001 -> request.parse(jObject)

                    // The session is reset before retrying, so the next attempt's client info
                    // comes from the fresh state.
                    20031, 50034 -> {
                        SessionReset.instance.reset()
                        handleRequest(request, depth + 1, callback)
                        null
                    }

                    40033 -> {
                        val tokenLogger = LogCategory.default
                        if (tokenLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(tokenLogger, null), "  invalid idToken, refreshing")
                        }
                        // The token is cleared only when settings exist, and the retry then builds
                        // client info from the emptied token.
                        AppSettings.get()?.token = ""
                        handleRequest(request, depth + 1, callback)
                        null
                    }

                    40131 -> {
                        val loginLogger = LogCategory.default
                        if (loginLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(loginLogger, null), "  requesting login")
                        }
                        // The retry happens only from the login callback, so this branch returns
                        // null straight away. A failed login reports the original status code with
                        // the login-required message.
                        AppSettings.requestLogin(callback = object : Callback<SessionPermission> {
                            override fun onSuccess(value: SessionPermission) {
                                handleRequest(request, depth + 1, callback)
                            }

                            override fun onError(error: DefaultCompositeHolder) {
                                callback.onError(DefaultCompositeHolder(status.code, "StoreServerUtils").apply {
                                    message = ParamReader.getString(R.string.valid_login_required)
                                })
                            }
                        }, policy = AppSettings.Policy.CACHED)
                        null
                    }

                    50301 -> {
                        callback.onError(DefaultCompositeHolder(status.code, "StoreServerUtils").apply {
                            message = ParamReader.getString(R.string.server_maintenance)
                        })
                        null
                    }

                    else -> {
                        // Any unlisted status is passed on with the server's own message.
                        callback.onError(DefaultCompositeHolder(status.code, "StoreServerUtils").apply {
                            message = status.message
                        })
                        null
                    }
                }
            }
        }
    }

    /**
     * Builds the client description sent to the store: app version, revision and signature, then
     * device details, then token details when settings exist.
     */
    private fun prepareClientInfo(callback: Callback<*>?): ClientInfoBuilder {
        val lookupIndex = 4 - (Process.getThreadPriority(0) + 20 shr 6)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        // static flag read by reflection enables the debug output
        if ((ClassLookup.find(lookupIndex,
                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar(),
                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 262) as Class<*>)
                .getField("addMenuProvider").getBoolean(null)) {
            // Debug output here needs both the reflected flag and a logger priority at or below
            // debug.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "prepareClientInfo($callback)")
            }
        }

        val builder = ClientInfoBuilder()
        
        builder.add(ClientAppInfo(
            LocusVersionType.instance.current().typeCode,
            ResourceHolder.instance.revision(),
            AppSignatureHolder.instance.signature()?.hashCode() ?: 0,
            AppSignatureHolder.instance.time()
        ))
        
        builder.add(DeviceInfo().also {
            it.id = DeviceIdentity.instance.uniqueId()
            it.manufacturer = Build.MANUFACTURER
            it.device = Build.DEVICE
            it.model = Build.MODEL
        })

        // The permission read here is the one that supplies the token details further down, and it
        // is the value logged in the debug line.
        val permission = AppSettings.get()
        val testLookupIndex = 4 - KeyEvent.getDeadChar(0, 0)
        val minVolume = AudioTrack.getMinVolume()
        val uptimeMillis = SystemClock.uptimeMillis()
        if ((ClassLookup.find(testLookupIndex,
                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                262 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)) as Class<*>)
                .getField("addMenuProvider").getBoolean(null)) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                // The token itself is never logged: it shows as "***" when present and as null
                // otherwise.
                Logger4.d(null, LogFormatter.format(logger, null), "prepareClientInfo(), test params: $permission\n${permission?.token?.let { "***" }}")
            }
        }

        return if (permission != null) {
            // `TokenInfo` is set only when `check` calls `onSuccess`. If that has not happened by
            // the time the builder is returned, the client info carries no token.
            PermissionChecker.check(permission, false, object : Callback<String> {
                override fun onSuccess(value: String) {
                    builder.set(TokenInfo().also { 
                        it.accessKey = permission.accessKey
                        it.languageCode = LocaleParams.instance.languageCode()
                        it.expiry = permission.expiresAt
                        it.code = value
                    })
                }

                override fun onError(error: DefaultCompositeHolder) {
                    // Errors reach a caller only when one was passed; the URL builders pass null.
                    callback?.onError(error)
                }
            })
            builder
        } else {
            builder
        }
    }
}
