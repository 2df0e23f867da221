package o

import com.dradenia.android.library.accountService.R
import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException

/**
 * Provider of the AccountService client and related helpers.
 */
object AccountServiceProvider {

    /**
     * Client used to communicate with server.
     */
    private val clientHolder by lazy {
        // read end-point
        val serverEndpoint = ResourceUtils.getString(R.string.ase_uri_base).takeIf { it.isNotBlank() }
            ?: throw InvalidParameterException("Incorrect Uri defined for AccountService")

        // build Retrofit
        val jsonConverter = UtilsJsonK.read(
            UtilsJsonK.MoshiAdapterDate(
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss"
            )
        )
        // The client is built only on first access, after the endpoint check has passed, so this
        // logs once per process.
        logD { "AccountService, creating client, uri: $serverEndpoint" }
        RetrofitFactory.newInstance(serverEndpoint, jsonConverter) {
            // AuthInterceptor is passed in here, so the header it adds applies to every request
            // made by this client.
            read(AuthInterceptor())
        }.`MediaBrowserCompat$CustomActionResultReceiver`(AccountServiceApi::class.java)
    }

    /**
     * Cached hint manager.
     */
    private val hintHolder by lazy {
        // Created on the first hint() call and then shared by all later callers.
        DefaultHintManager()
    }

    /**
     * Cached error handler.
     */
    private val handleHolder by lazy {
        // Created on the first handle() call and then shared by all later callers.
        DefaultErrorHandler()
    }

    /**
     * Provide service client.
     *
     * @return service client
     */
    fun client() = clientHolder

    /**
     * Provide hint manager.
     *
     * @return hint manager
     */
    fun hint() = hintHolder as HintManager

    /**
     * Provide error handler.
     *
     * @return error handler
     */
    fun handle() = handleHolder as ErrorHandler

    /**
     * Internal class used as HTTP interceptor for adding authentication header to each request.
     */
    private class AuthInterceptor : bBC {
        override fun IconCompatParcelizer(chain: bBC.RemoteActionCompatParcelizer): bBN {
            // Every request gets the same fixed header value.
            val requestNew = chain.IconCompatParcelizer().`MediaBrowserCompat$SearchResultReceiver`().apply {
                `MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-Service-AuthToken", "YOUR_AUTH_TOKEN")
            }.RemoteActionCompatParcelizer()
            // The chain proceeds with requestNew rather than the request it was given, which is
            // how the header takes effect.
            return chain.RemoteActionCompatParcelizer(requestNew)
        }
    }
}
