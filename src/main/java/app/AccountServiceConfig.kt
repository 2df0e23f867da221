/*
 * Exposes three lazily built account singletons: an HTTP-backed AccountService, an AccountProvider
 * and an AccountHandler. Each public getter reads its Lazy, so nothing is constructed until first
 * access. Building the service reads the store URI from resources, creates a JSON converter, logs
 * at debug level, then configures and creates the client.
 */
package app
import o.ResourceUtils

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.library.locusStore.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Config for account service related APIs.
 */
object AccountServiceConfig {

    /**
     * Account service API.
     */
    val builder: AccountService
        get() {
            // A blank URI makes the lazy throw; Kotlin's lazy keeps no value after an exception,
            // so the next access tries again.
            return service.value
        }

    /**
     * Account provider.
     */
    val parameter: AccountProvider
        get() {
            return contact.value
        }

    val alignment: AccountHandler
        get() {
            return path.value
        }

    /**
     * Account service API.
     */
    private val service: Lazy<AccountService> = lazy {
        // create client
        val uri = ResourceUtils.getString(R.string.los_uri_store).takeIf { it.isNotBlank() }
                ?: throw InvalidParameterException("Incorrect Uri defined for AccountService")
        val config = UtilsJsonK.createConverterFactory(ValueClass.instance.get())
        val logger = LogCategory.default
        // Logging runs only when the category's minimum priority is at or below debug.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "validateDiSetup, creating client, uri: $uri")
        }
        ApiClientFactory.create(
                serverUrl = uri,
                config = config
        ) {
            // Defaults are applied first, then Contact's setup runs on the same client builder.
            HttpClientDefaults.applyTo(it)
            Contact.getClientSetup().setup(it)
        }.create(AccountService::class.java)
    }

    /**
     * Account provider.
     */
    private val contact: Lazy<AccountProvider> = lazy {
        AccountProviderImpl()
    }

    private val path: Lazy<AccountHandler> = lazy {
        AccountHandlerImpl()
    }
}
