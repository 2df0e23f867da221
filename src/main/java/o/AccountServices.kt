package o

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.wsLibrary.R
import app.Logger4
import o.ApiExecutor as ServiceClients

/**
 * Each property is built on its first read. A blank URL throws at that point, and because lazy
 * keeps only a successful result, the next read tries again. Dates in JSON use the "yyyy-MM-dd"
 * format.
 */
internal object AccountServices {
    /**
     * Client of the account web service, created on first use.
     */
    val accountApi: AccountServiceApi by lazy {
        // get URL
        val wsLibraryUrl = ResourceUtils.getString(R.string.wsl_uri_wsl).takeIf { it.isNotBlank() }
            ?: throw InvalidParameterException("Incorrect Uri defined for AccountService")

        // configure Moshi
        val converterFactory = UtilsJsonK.createConverterFactory(
            arrayOf(UtilsJsonK.MoshiAdapterDate(arrayOf("yyyy-MM-dd")))
        )

        // log client creation
        val logger = LogCategory.default
        // The level check skips building the message when debug output is off.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "AccountService, creating client, uri: $wsLibraryUrl"
            )
        }

        // load entry point object
        return@lazy ServiceClients.build(wsLibraryUrl, converterFactory)
            .create(AccountServiceApi::class.java)
    }

    /**
     * Account data source, created on first use.
     */
    val accountSource: AccountDataSource by lazy { AccountRepository() }

    /**
     * Service data source, created on first use.
     */
    val serviceSource: ServiceDataSource by lazy { ServiceRepository() }
}
