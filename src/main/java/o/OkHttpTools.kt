/*
 * Builds one shared HTTP client when the object is first touched and runs requests through it
 * synchronously. Instead of throwing, failures come back as synthetic responses:
 * FallbackInterceptor handles errors inside the chain and execute handles everything else, both
 * through fallbackResponse. The header and body logging levels are read once during init through
 * reflective lookups. configure lets a single call's derived client swap header logging for body
 * logging. Top-level extensions add common headers to request builders and read bodies and error
 * text from responses, giving null or -1 when there is nothing to read.
 */
package o

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.android.library.core.R
import java.io.InputStream
import java.util.concurrent.TimeUnit
import app.Logger4

object OkHttpTools {

    /**
     * Upper bound on connections, exposed for callers.
     */
    const val CONNECTION_LIMIT = 8

    /**
     * Assigned once in init, after both logging interceptors exist, because the builder chain adds
     * headerLogging. Every execute without a configure lambda reuses this instance.
     */
    val client: bBE

    /**
     * Logs at HEADERS or NONE. It is added to the base client and removed again by configure.
     */
    private val headerLogging: bDp
    /**
     * Logs at BODY or NONE. It is never added to the base client, only to builders passed to
     * configure.
     */
    private val bodyLogging: bDp
    private val userAgentInterceptor: bBC = UserAgentInterceptor
    private val fallbackInterceptor: bBC = FallbackInterceptor

    init {
        // the log level depends on two flags that are resolved through reflection
        headerLogging = bDp(HeaderLogger).apply {
            // Two-step reflective lookup: read a static field from a resolved class, then call a
            // getter on it. The result is then asked for a Boolean flag.
            val owner = (ClassResolver.resolve(
                14 - Color.alpha(0),
                AndroidCharacter.getMirror('0') - 48,
                35 - (ViewConfiguration.getLongPressTimeout() shr 16)
            ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // Invoked methods wrap their own exceptions, so the catch rethrows the underlying
            // cause. Any failure escapes init, and the object can then never be used.
            val primary = try {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                (ClassResolver.resolve(
                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 14,
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                    35 - ((Process.getThreadPriority(0) + 20) shr 6)
                ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(owner)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val primaryOn = try {
                val first = Drawable.resolveOpacity(0, 0) + 12
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                (ClassResolver.resolve(
                    first,
                    ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 53181).toChar(),
                    9 - TextUtils.indexOf("", "", 0, 0)
                ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                    .invoke(primary) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // If the primary flag is true, the level is HEADERS. If not, a second, independent
            // lookup decides between HEADERS and NONE.
            RemoteActionCompatParcelizer(
                if (primaryOn) {
                    bDp.IconCompatParcelizer.HEADERS
                } else {
                    val first = (Process.myTid() shr 22) + 14
                    val second = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val secondaryOwner = (ClassResolver.resolve(
                        first,
                        second,
                        36 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                    ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                    val secondary = try {
                        (ClassResolver.resolve(
                            13 - ExpandableListView.getPackedPositionChild(0L),
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                            34 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>).getMethod("IconCompatParcelizer").invoke(secondaryOwner)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondaryOn = try {
                        (ClassResolver.resolve(
                            11 - Process.getGidForName(""),
                            (53181 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9
                        ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                            .invoke(secondary) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (secondaryOn) bDp.IconCompatParcelizer.HEADERS else bDp.IconCompatParcelizer.NONE
                }
            )
        }
        // Same two-stage decision as headerLogging, but it chooses between BODY and NONE.
        bodyLogging = bDp(BodyLogger).apply {
            val owner = (ClassResolver.resolve(
                Process.getGidForName("") + 15,
                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                View.MeasureSpec.makeMeasureSpec(0, 0) + 35
            ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            val primary = try {
                val friction = ViewConfiguration.getScrollFriction()
                (ClassResolver.resolve(
                    15 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                    35 - TextUtils.getCapsMode("", 0, 0)
                ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(owner)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val primaryOn = try {
                val first = 12 - (ViewConfiguration.getLongPressTimeout() shr 16)
                val threadTime = SystemClock.currentThreadTimeMillis()
                (ClassResolver.resolve(
                    first,
                    (53182 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                    9 - (Process.myTid() shr 22)
                ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                    .invoke(primary) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            RemoteActionCompatParcelizer(
                if (primaryOn) {
                    bDp.IconCompatParcelizer.BODY
                } else {
                    val secondaryOwner = (ClassResolver.resolve(
                        14 - KeyEvent.normalizeMetaState(0),
                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                        TextUtils.indexOf("", "", 0) + 35
                    ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                    val secondary = try {
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        (ClassResolver.resolve(
                            15 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            35 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        ) as Class<*>).getMethod("IconCompatParcelizer").invoke(secondaryOwner)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondaryOn = try {
                        (ClassResolver.resolve(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 12,
                            (Gravity.getAbsoluteGravity(0, 0) + 53181).toChar(),
                            8 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                            .invoke(secondary) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (secondaryOn) bDp.IconCompatParcelizer.BODY else bDp.IconCompatParcelizer.NONE
                }
            )
        }
        // The 104857600-byte cache is 100 × 1024 × 1024, so 100 MiB, stored in the HTTP cache
        // directory. Three separate 30-second timeouts are set. userAgentInterceptor is added
        // before headerLogging, so the logged headers already carry the replaced User-Agent.
        client = bBE.IconCompatParcelizer()
            .`MediaBrowserCompat$CustomActionResultReceiver`(userAgentInterceptor)
            .`MediaBrowserCompat$CustomActionResultReceiver`(headerLogging)
            .read(fallbackInterceptor)
            .IconCompatParcelizer(30L, TimeUnit.SECONDS)
            .write(bBf(FileTools.cacheDirectory(FileTools.CacheType.HTTP), 104857600L))
            .read(30L, TimeUnit.SECONDS)
            .`MediaBrowserCompat$CustomActionResultReceiver`(30L, TimeUnit.SECONDS)
            .IconCompatParcelizer()
        val config = LogCategory.default
        // The message is only formatted and logged when the default category allows DEBUG.
        if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(config, null), "base OkHttpClient created")
        }
    }

    /**
     * Meant for a builder copied from client, as execute does. Removing headerLogging before
     * adding bodyLogging keeps both from logging the same exchange.
     */
    fun configure(builder: bBE.IconCompatParcelizer) {
        builder.getFullyDrawnReporter().remove(headerLogging)
        builder.`MediaBrowserCompat$CustomActionResultReceiver`(bodyLogging)
    }

    fun newRequestBuilder(): bBI.read = bBI.read()

    fun requestBuilder(url: String): bBI.read =
        bBI.read().apply { read(url) }

    fun requestBuilder(url: bBD): bBI.read =
        bBI.read().apply { IconCompatParcelizer(url) }

    /**
     * Synchronous GET-style shortcut. Like every execute overload it never throws Exceptions and
     * returns a fallback response instead.
     */
    fun get(url: String): bBN = execute(requestBuilder(url))

    fun execute(builder: bBI.read): bBN = execute(builder, null)

    /**
     * This overload always passes null for configure, so it always uses the shared client.
     */
    fun execute(
        builder: bBI.read,
        onCall: ((bBl) -> Unit)? = null
    ): bBN = execute(builder.RemoteActionCompatParcelizer(), null, onCall)

    fun execute(
        request: bBI,
        configure: ((bBE.IconCompatParcelizer) -> Unit)? = null,
        onCall: ((bBl) -> Unit)? = null
    ): bBN {
        return try {
            // With a configure lambda, a fresh builder is derived from client, changed and built
            // for this request alone. Otherwise the shared client is used unchanged.
            val httpClient = configure?.let { config ->
                client.addContentView().apply(config).IconCompatParcelizer()
            } ?: client
            val call = httpClient.write(request)
            // The caller gets the call object before it runs.
            onCall?.invoke(call)
            call.`MediaBrowserCompat$CustomActionResultReceiver`()
        } catch (e: Exception) {
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(config, null), "execute($request, $configure)")
            }
            fallbackResponse(e, request)
        }
    }

    /**
     * ErrorMapper supplies the status code and message. The synthetic response carries the
     * original request and an empty text/html body, so body readers get an empty string rather
     * than null.
     */
    private fun fallbackResponse(
        e: Exception,
        request: bBI
    ): bBN {
        val error = ErrorMapper.map(e)
        return bBN.CustomActionResultReceiver()
            .IconCompatParcelizer(error.code)
            .write(bBF.HTTP_1_1)
            .write(error.description.toString())
            .RemoteActionCompatParcelizer(request)
            .write(
                bBM.RemoteActionCompatParcelizer.read(
                    "",
                    bBG.IconCompatParcelizer.IconCompatParcelizer("text/html; charset=utf-8")
                )
            )
            .`MediaBrowserCompat$CustomActionResultReceiver`()
    }

    /**
     * Both loggers forward each line at VERBOSE, so nothing is printed unless the default category
     * allows VERBOSE, whatever the interceptor level is.
     */
    private object HeaderLogger : bDp.CustomActionResultReceiver {
        override fun read(message: String) {
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.VERBOSE.priority) {
                Logger4.v(LogFormatter.format(config, TAG), message)
            }
        }
    }

    private object BodyLogger : bDp.CustomActionResultReceiver {
        override fun read(message: String) {
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.VERBOSE.priority) {
                Logger4.v(LogFormatter.format(config, TAG), message)
            }
        }
    }

    /**
     * Replaces a missing, blank or okhttp-prefixed User-Agent with ErrorMapper.userAgent, but only
     * when that value is valid. Any other User-Agent the caller set is left alone.
     */
    private object UserAgentInterceptor : bBC {
        override fun IconCompatParcelizer(chain: bBC.RemoteActionCompatParcelizer): bBN {
            val request = chain.IconCompatParcelizer()
            val requester = request.write("User-Agent").orEmpty()
            val newRequest = if ((requester.isBlank() || requester.startsWith("okhttp")) &&
                ErrorMapper.userAgent.isValid()
            ) {
                request.`MediaBrowserCompat$SearchResultReceiver`()
                    .`MediaBrowserCompat$CustomActionResultReceiver`("User-Agent", ErrorMapper.userAgent)
                    .RemoteActionCompatParcelizer()
            } else {
                request
            }
            return chain.RemoteActionCompatParcelizer(newRequest)
        }
    }

    /**
     * Catches exceptions thrown further down the chain and logs them at WARN. It returns a
     * fallbackResponse built from the chain's request, so the call completes with a mapped status
     * code.
     */
    private object FallbackInterceptor : bBC {
        override fun IconCompatParcelizer(chain: bBC.RemoteActionCompatParcelizer): bBN {
            return try {
                chain.RemoteActionCompatParcelizer(chain.IconCompatParcelizer())
            } catch (e: Exception) {
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(config, null), "responseInterceptor")
                }
                fallbackResponse(e, chain.IconCompatParcelizer())
            }
        }
    }

    private const val TAG = "OkHttpTools"
}

fun bBD.withPathSegment(segment: String): bBD =
    MediaMetadataCompat().RemoteActionCompatParcelizer(segment).write()

/**
 * Returns the value of the first query parameter whose name StringMatcher.matches against name,
 * which is not necessarily exact equality. Returns null when no name matches.
 */
fun bBD.findQueryParameter(name: String): String? =
    `MediaSessionCompat$Token`().find { StringMatcher.matches(it, name) }
        ?.let { RemoteActionCompatParcelizer(it) }

fun bBI.read.authorizationBearer(token: String): bBI.read =
    apply { IconCompatParcelizer("Authorization", "Bearer $token") }

/**
 * When either credential is blank, no header is added and the builder comes back unchanged.
 * NO_WRAP keeps the Base64 on one line, which a header value needs. For example, user "a" and
 * password "b" encode "a:b" into "Basic YTpi".
 */
fun bBI.read.basicAuth(
    user: String,
    password: String
): bBI.read {
    if (user.isNotBlank() && password.isNotBlank()) {
        val encoded = Base64.encodeToString("$user:$password".toByteArray(), Base64.NO_WRAP)
        IconCompatParcelizer("Authorization", "Basic $encoded")
    }
    return this
}

fun bBI.read.setKeepAlive(enabled: Boolean): bBI.read =
    apply { IconCompatParcelizer("Connection", if (enabled) "keep-alive" else "close") }

/**
 * to is exclusive. from 100 and to 200 give "bytes=100-199". Any to of 0 or less gives the
 * open-ended "bytes=100-".
 */
fun bBI.read.setRange(
    from: Long,
    to: Long
): bBI.read = apply {
    val range = "bytes=$from-"
    val value = if (to > 0L) "$range${to - 1}" else range
    IconCompatParcelizer("Range", value)
}

fun bBI.read.setUserAgent(userAgent: String): bBI.read =
    apply { IconCompatParcelizer("User-Agent", userAgent) }

/**
 * The serialized JSON string becomes the request body with the application/json media type.
 */
fun bBI.read.setJsonBody(json: bAv): bBI.read =
    apply {
        IconCompatParcelizer(
            bBK.MediaMetadataCompat.read(
                json.`MediaBrowserCompat$CustomActionResultReceiver`(),
                bBG.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`("application/json")
            )
        )
    }

/**
 * write() is the status code also checked in errorMessage. When the first check passes, the result
 * is styled as a success with the congrats title and success illustration. Otherwise it keeps only
 * the message and the error illustration.
 */
val bBN.errorResult: ErrorResult
    get() = if (`MediaBrowserCompat$ItemReceiver`()) {
        ErrorResult(write(), MapDetails.tag(1)).apply {
            type = ErrorResult.Type.SIMPLE
            title = getString(R.string.congrats)
            message = errorMessage
            icon = R.drawable.ill_success
        }
    } else {
        ErrorResult(write(), MapDetails.tag(1)).apply {
            message = errorMessage
            icon = R.drawable.ill_error
        }
    }

/**
 * The response's own message string wins when it is not blank. Otherwise 401 gets its own text,
 * and every other code gets the generic internet problem text.
 */
val bBN.errorMessage: String
    get() = when {
        `MediaSessionCompat$ResultReceiverWrapper`().isNotBlank() -> `MediaSessionCompat$ResultReceiverWrapper`()
        write() == 401 -> getString(R.string.problem_http_401)
        else -> getString(R.string.problem_internet_unknown)
    }

val bBN.errorText: CharSequence
    get() = ErrorTextFormatter.format(errorResult)

/**
 * Returns null both when there is no body and when reading it throws; the exception is logged at
 * ERROR.
 */
fun bBN.bodyBytes(): ByteArray? = try {
    RemoteActionCompatParcelizer()?.`MediaBrowserCompat$MediaItem`()
} catch (e: Exception) {
    val config = LogCategory.default
    if (config.minPriority.priority <= LogLevel.ERROR.priority) {
        Logger4.e(e, LogFormatter.format(config, null), "getBodyAsBytes()")
    }
    null
}

/**
 * Same null-on-absence and null-on-failure rule as bodyBytes.
 */
fun bBN.bodyStream(): InputStream? = try {
    RemoteActionCompatParcelizer()?.write()
} catch (e: Exception) {
    val config = LogCategory.default
    if (config.minPriority.priority <= LogLevel.ERROR.priority) {
        Logger4.e(e, LogFormatter.format(config, null), "bodyAsStream()")
    }
    null
}

/**
 * Same rule again. A fallbackResponse body yields an empty string, not null.
 */
fun bBN.bodyString(): String? = try {
    RemoteActionCompatParcelizer()?.MediaDescriptionCompat()
} catch (e: Exception) {
    val config = LogCategory.default
    if (config.minPriority.priority <= LogLevel.ERROR.priority) {
        Logger4.e(e, LogFormatter.format(config, null), "bodyAsString()")
    }
    null
}

/**
 * Returns -1 when the response has no body.
 */
fun bBN.bodyLength(): Long = RemoteActionCompatParcelizer()?.read() ?: -1L
