package app

import o.ResourceUtils
import o.StringUtils
import o.AppSettings

import o.AppContext

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.TimePeriod
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult

internal class GooglePlayStoreProvider : StoreProvider("Google Play"), ResultCallback9, PurchaseListener,
    ProductDetailsListener, TrackStatusListener {

    companion object {

        /**
         * trace!! requires initialize() to have run first.
         */
        private fun queryPurchasesOfType(patch: GooglePlayStoreProvider, type: String) {
            patch.trace!!.loadPurchases(type) { result: ResponseStatus, list: List<Purchase> ->

                processPurchases(patch, type, result, list)
            }

        }

        private fun processPurchases(patch: GooglePlayStoreProvider, type: String, result: ResponseStatus, list: List<Purchase>) {

            val logTag = LogCategory.default
            if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logTag, null), buildString {

                        // log data
                        append("queryAndProcessPurchasesPrivate(), ")
                        append(type).append(" loaded: ")
                        append(
                            list.map { purchase ->

                                purchase.IconCompatParcelizer()
                            }
                                .joinToString(", ")
                        )
                        append(" (").append(list.size).append("), ")
                        append("result: ").append(patch.formatResult(result))
                    }
                )
            }

            // check for query problems
            if (result.code() != 0) {
                // On a failed query the chain stops. The remaining type is not queried and
                // notifyPurchasesLoaded is never called for this run.
                val newResult = ErrorResult(11362)
                newResult.message = "T:Unable to 'queryAndProcessPurchases', err: ${patch.formatResult(result)}"
                patch.notifyError(newResult)
                return
            }

            // parse list of purchases
            for (purchase in list) {

                // find matching product definition
                val definition = try {
                    // Only the first product ID of a purchase is matched. A purchase without a
                    // matching definition is logged and skipped rather than failing the whole
                    // list.
                    patch.findDefinition(purchase.`MediaBrowserCompat$ItemReceiver`().first())
                } catch (e: Exception) {
                    val logTag = LogCategory.default
                    if (logTag.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(
                            e,
                            LogFormatter.format(logTag, null), buildString {
                                append("queryAndProcessPurchasesPrivate(), ")
                                append("definition for ")
                                append(purchase.`MediaBrowserCompat$ItemReceiver`().first())
                                append(" not found. ")
                                append("Order: ").append(purchase.IconCompatParcelizer())
                            }
                        )
                    }
                    continue
                }

                // store item into list of purchases
                patch.purchasesToValidate.items += patch.createPurchaseInfo(purchase, definition)
            }

            // query call finished, process list
            patch.requestPurchases()
        }
    }

    /**
     * Connection to the billing service.
     */
    private var trace: BillingConnection? = null

    /**
     * Structure containing state of "getProductsDetails()" task.
     */
    private var productsToLoad = ProductsToLoad(emptyList())

    /**
     * Structure containing state of "queryAndProcessPurchases()" task.
     */
    private var purchasesToValidate = PurchasesToValidate()

    /**
     * Checks if products from given source are handled by this provider.
     *
     * @param source [ProductSource] which is analyzed
     * @return `TRUE` if source is handled by Google Play, `FALSE` otherwise
     */
    override fun isSupported(source: ProductSource): Boolean {

        return (source == ProductSource.STORE_IN_APP
                || source == ProductSource.STORE_SUBSCRIPTION)
    }

    /**
     * Creates billing connection and connects to the billing service.
     */
    override fun initialize() {
        // setup trace
        trace = BillingConnection.builder(context())
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // initialize billing system
        connectToPlayBillingService()
    }

    /**
     * Connects to Google Play billing service.
     */
    private fun connectToPlayBillingService(): Boolean {

        val logTag = LogCategory.default
        if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logTag, null),
                "connectToPlayBillingService()"
            )
        }

        // check trace
        val connection = trace
        // Returns false when initialize() has not run or the connection is already ready, so a
        // ready connection is never restarted.
        if (connection == null || connection.isReady()) {
            return false
        }

        // set listener, that will inform us about billing setup status
        connection.startConnection(this)
        return true
    }


    /**
     * Called when billing setup has finished.
     * @param result Response of billing service.
     */
    override fun onSetupFinished(result: ResponseStatus) {

        val logTag = LogCategory.default
        if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logTag, null), buildString {
                append("onBillingSetupFinished(")
                append(formatResult(result))
            })
        }

        // check response
        when (result.code()) {

            0 -> {
                // billing is ready, reset counter of connection retries
                TaskRetryPolicy.reset()
                notifySetupResult(ErrorResult.success())
            }

            3 -> {
                val logTag = LogCategory.default
                if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logTag, null),
                        "  billing is not available on this device")
                }
                val newResult = ErrorResult(11361)
                newResult.message =
                    ResourceUtils.get(com.dradenia.locus.core.R.string.problem_iab_gp_incorrect_version)
                notifySetupResult(newResult)
            }

            else -> {
                // unknown problem, we don't know what went bad
                val logTag = LogCategory.default
                if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logTag, null),
                        "  finished failure, result: ${formatResult(result)}")
                }
                notifySetupResult(notReadyError())
            }
        }
    }

    /**
     * Called when connection to the billing service is lost. Tries to connect again.
     */
    override fun onDisconnected() {
        // Reconnection goes through the shared retry counter, so repeated disconnects without a
        // successful setup stop after four scheduled attempts.
        TaskRetryPolicy.retry {
            connectToPlayBillingService()
        }
    }

    /**
     * Closes connection with Google Play service.
     */
    override fun destroy() {
        trace?.endConnection()
    }

    /**
     * Starts loading of details for given products.
     * @param list list of product definitions
     */
    override fun loadProductDetails(list: List<ProductDefinition>) {

        val logTag = LogCategory.default
        if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logTag, null),
                "getProductsDetails($list)")
        }

        // save definitions
        productsToLoad = ProductsToLoad(list)
        // start product details
        requestProductDetails()
    }

    /**
     * Request product details for specified IDs based on type. Method could be called recursively
     * to process request for in-app list and subs list separately.
     */
    private fun requestProductDetails() {

        val logTag = LogCategory.default
        if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logTag, null),
                "getProductDetails(), state: $productsToLoad")
        }

        // check calls
        when {

            // we need in-app details
            productsToLoad.requestDetailsInApp -> {
                // The flag is cleared before the asynchronous query. When onDetailsLoaded calls
                // back into this method, the next branch runs: in-app first, then subscriptions,
                // then the combined result.
                productsToLoad.requestDetailsInApp = false
                querySkuDetails(this, "inapp",
                productsToLoad.definitions.filter {
                    it.source == ProductSource.STORE_IN_APP
                })
            }

            // we also need subscription details
            productsToLoad.requestDetailsSubs -> {
                productsToLoad.requestDetailsSubs = false
                // A query is still sent when no definition has this source; the ID list is then
                // empty.
                querySkuDetails(this, "subs",
                productsToLoad.definitions.filter {
                    it.source == ProductSource.STORE_SUBSCRIPTION
                })
            }

            // we already have ended
            else -> notifyProductDetails(productsToLoad.items, ErrorResult.success())
        }
    }

    /**
     * Calls new market query to obtain list of [ProductDetail] from current store provider.
     * @param patch current provider instance
     * @param type type of products to query
     * @param definitions list of products which will be loaded
     */
    private fun querySkuDetails(patch: GooglePlayStoreProvider, type: String, definitions: List<ProductDefinition>) {

        val connection = patch.trace
        if (connection != null) {
            TaskRetryPolicy.launch(connection, patch) {
                connection.queryDetails(
                    DetailsQuery.builder()
                        .setType(type)
                        .setProductIds(definitions.map {
                            it.productId
                        })
                        .build(), patch)
            }
        } else {
            // should not happen
            patch.notifyError(patch.notReadyError())
        }
    }

    /**
     * Method called in case that we've obtained details about
     * products from Google.
     * @param result billing result
     * @param list list of details for products
     */
    override fun onDetailsLoaded(result: ResponseStatus, list: List<SkuDetails>?) {
        // check success
        val responseCode = result.code()
        // On failure the chain stops. Items already collected are dropped and an empty list is
        // reported. The remaining type is not queried.
        if (responseCode != 0) {
            val newResult = ErrorResult(11360)
            newResult.message =
                ResourceUtils.format(com.dradenia.locus.core.R.string.problem_communication_payment_system_X,
                    storeName())
            // in case of failure we don't have to continue
            notifyProductDetails(emptyList<ProductDetail>(), newResult)
            return
        }

        // get items details
        for (details in (list ?: emptyList()).sortedWith(compareBy { it.`MediaBrowserCompat$MediaItem`() })) {

            // try to obtain product definition
            val definition = findDefinition(details.MediaDescriptionCompat())
            // convert details to product detail object
            val item = createProductDetail(details, definition)
            // Items accumulate across the in-app and subscription responses.
            productsToLoad.items.add(item)
        }
        // we have obtained details response, see if there some products / subscription which need to be query too
        requestProductDetails()
    }

    /**
     * Purchase product.
     * @param activity current activity
     * @param detail detail of product to purchase
     * @param profileId optional product purchase identification
     */
    override fun purchase(activity: Activity, detail: ProductDetail, profileId: String) {

        // check connection
        val connection = trace
        if (connection != null) {
            // create purchase flow
            val type = ProductSource.STORE_SUBSCRIPTION
            val builder = PurchaseFlowParams.builder()
                .setSkuDetails(detail.obj!! as SkuDetails)
                .apply {
                    // A subscription update is applied only when the product being bought is a
                    // subscription.
                    if (detail.product.source == type) {
                        AppContext.subscriptionUpdater().applySubscriptionUpdate(this, currentSubscription(detail), detail)
                    }
                    // Account and profile IDs are set only for a non-blank profileId. In that case
                    // a user account must exist, because the !! throws otherwise.
                    if (!StringUtils.isBlank(profileId)) {
                        setAccountId(AppSettings.userAccount.get(false)!!.userId())
                        setProfileId(profileId)
                    }
                }
            val params = builder.build()
            // launch purchase flow
            TaskRetryPolicy.launch(connection, this) {
                connection.launchPurchaseFlow(activity, params)
            }
        } else {
            // should not happen
            notifyError(notReadyError())
        }
    }

    /**
     * Returns currently owned subscription in case that it differs from the
     * subscription that is being purchased.
     *
     * @param detail product detail
     * @return Null or product purchase info.
     */
    private fun currentSubscription(detail: ProductDetail): ProductPurchaseInfo? {

        val info = purchases().currentSubscription()
        // Null when nothing is owned, when the detail is not a subscription, or when the owned
        // subscription is the same product.
        return if (info != null
                && detail.product.source == ProductSource.STORE_SUBSCRIPTION
                && info.product.productId != detail.product.productId) {
            info
        } else {
            null
        }
    }

    /**
     * Method received update when payment has been finished.
     * @param result response code from store
     * @param list list of purchases
     */
    override fun onPurchasesUpdated(result: ResponseStatus, list: List<Purchase>?) {

        when (result.code()) {

            0 -> {
                // purchase was finished correctly
                if (list != null) {
                    // Only the first purchase in the list is reported. A null list is ignored
                    // without any notification.
                    val purchase = list.first()
                    val definition = findDefinition(purchase.`MediaBrowserCompat$ItemReceiver`().first())
                    notifyPurchaseFinished(createPurchaseInfo(purchase, definition))
                }
            }

            // Listeners receive no notification for this code.
            1 -> {
                // nothing to do
            }

            7 -> {
                // found duplicate purchase, verify old purchases
                val logTag = LogCategory.default
                if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null,
                        LogFormatter.format(logTag, null), "  already owned items, verify old purchases"
                    )
                }
                // The item is already owned, so owned purchases are reloaded to pick it up.
                queryPurchases()
            }

            5 -> {
                // wrong configuration of the app
                val tag = LogCategory.default
                // This case is only logged; no error reaches the listeners.
                if (tag.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(tag, null), ("Your app's configuration is incorrect. Review in the Google Play" +
                        "Console. Possible causes of this error include: APK is not signed with " +
                        "release key; SKU productId mismatch."))
                }
            }

            else -> {
                // unknown problem, we don't know what went bad
                val newResult = ErrorResult(11367)
                newResult.message =
                    "${ResourceUtils.get(com.dradenia.locus.core.R.string.unknown_problem)}, code: ${formatResult(result)}"
                
                notifyError(newResult)
            }
        }
    }

    /**
     * This call is responsible for query of active purchases. Collected purchases
     * are passed on once both in-app and subscription lists are loaded.
     */
    override fun queryPurchases() {
        // Starting from a fresh state discards items from an earlier query and requests both types
        // again.
        purchasesToValidate = PurchasesToValidate()
        requestPurchases()
    }

    /**
     * Request purchases for specified product types. Method could be called recursively
     * to process request for in-app list and subscription list separately.
     */
    private fun requestPurchases() {

        val logTag = LogCategory.default
        if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logTag, null),
                "queryAndProcessPurchasesPrivate(), inApp: ${purchasesToValidate.requestProductsInApp}, subs: ${purchasesToValidate.requestProductsSubs}")
        }

        // check calls
        when {

            // we need in-app list
            purchasesToValidate.requestProductsInApp -> {
                // The same flag scheme as requestProductDetails applies: clear first, and the
                // callback re-enters this method to take the next branch.
                purchasesToValidate.requestProductsInApp = false
                val connection = trace
                // trace!! requires initialize() to have run first.
                TaskRetryPolicy.launch(connection!!, this) {
                    queryPurchasesOfType(this, "inapp")
                }
            }

            // we also need subscription list
            purchasesToValidate.requestProductsSubs -> {
                purchasesToValidate.requestProductsSubs = false
                val connection = trace
                TaskRetryPolicy.launch(connection!!, this) {
                    queryPurchasesOfType(this, "subs")
                }
            }

            // we already have ended
            else -> notifyPurchasesLoaded(purchasesToValidate.items, ErrorResult.success())
        }
    }

    /**
     * Consume requested purchases.
     * @param list list of products to consume.
     */
    override fun consume(list: List<ProductPurchaseInfo>) {

        // check connection
        val connection = trace
        if (connection != null) {
            // Only in-app purchases are consumed; subscriptions are filtered out.
            consumePurchases(connection, list.filter {
                it.product.source == ProductSource.STORE_IN_APP
            })
        } else {
            // should not happen
            notifyError(notReadyError())
        }
    }

    private fun consumePurchases(connection: BillingConnection, list: List<ProductPurchaseInfo>) {
        for (info in list) {
            // restore purchase from stored data
            val purchase = Purchase(info.originalJson, info.signature)
            val params = ConsumeRequest.builder()
                .setPurchaseToken(purchase.MediaDescriptionCompat())
                .build()
            // apply consumption request
            connection.consumePurchase(params, this@GooglePlayStoreProvider)
        }
    }

    override fun onConsumeResponse(result: ResponseStatus, token: String) {
        if (result.code() == 0) {
            val logTag = LogCategory.default
            if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logTag, null),
                    "onConsumeResponse($result, $token), correctly consumed")
            }
        } else {
            val logTag = LogCategory.default
            if (logTag.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logTag, null),
                    "onConsumeResponse($result, $token), error in consumption: ${formatResult(result)}")
            }
            val newResult = ErrorResult(11363)
            newResult.message = "T:Unable to consume item with purchase token: $token, err: ${formatResult(result)}"
            // Each failed token produces its own error notification.
            notifyError(newResult)
        }
    }

    private fun formatResult(result: ResponseStatus): String {
        return "Code: ${result.code()}, msg: ${result.message()}"
    }

    private fun createPurchaseInfo(purchase: Purchase, definition: ProductDefinition): ProductPurchaseInfo {
        return ProductPurchaseInfo(
            definition, 1,
            purchase.IconCompatParcelizer(),
            purchase.write(),
            purchase.`MediaBrowserCompat$CustomActionResultReceiver`(), JsonTools.parse(purchase.read())?.let {
                // purchaseState falls back to 0 when the JSON does not parse. Below, acknowledged
                // falls back to false and the account ID to an empty string.
                JsonAccessor.getInt(it, "purchaseState")
            } ?: 0,
            purchase.MediaDescriptionCompat(),
            purchase.`MediaBrowserCompat$MediaItem`(), JsonTools.parse(purchase.read())?.let {
                JsonAccessor.getBoolean(it, "acknowledged", false)
            } ?: false,
            purchase.RemoteActionCompatParcelizer()?.accountId() ?: "",
            null, purchase.read()
        )
    }

    private fun createProductDetail(details: SkuDetails, definition: ProductDefinition): ProductDetail {
        // The title keeps only the text before the earlier of the two markers. A title with
        // neither marker is kept whole.
        val resultParts = details.MediaMetadataCompat().substringBefore(" (Locus ").substringBefore(" (jdoe.")
        // Line breaks are removed from the description.
        return ProductDetail(definition, resultParts, details.read().replace("\n", ""))
            .apply {
                price = details.`MediaBrowserCompat$SearchResultReceiver`()
                priceAmountMicros = details.`MediaBrowserCompat$MediaItem`()
                priceCurrencyCode = details.`MediaBrowserCompat$ItemReceiver`()

                // Trial and introductory fields are filled only for subscriptions. The trial
                // period is set only when the definition declares a trial, and the introductory
                // period only when it is non-blank.
                if (definition.source == ProductSource.STORE_SUBSCRIPTION) {
                    // free trial
                    if (definition.hasTrial) {
                        freeTrialPeriod =
                            TimePeriod.fromGpKey(details.`MediaBrowserCompat$CustomActionResultReceiver`())
                    }

                    // introductory
                    introductoryPrice = details.RemoteActionCompatParcelizer()
                    val pricePeriod = details.write()
                    if (!StringUtils.isBlank(pricePeriod)) {
                        introductoryPricePeriod =
                            TimePeriod.fromGpKey(pricePeriod)
                    }
                    introductoryPriceCycles = details.IconCompatParcelizer()
                }

                // The raw details are kept so that purchase() can start the flow from them.
                obj = details
            }
    }

    /**
     * Both flags start true, so both product types are requested, in-app first.
     */
    data class ProductsToLoad(
        val definitions: List<ProductDefinition>,
        val items: ArrayList<ProductDetail> = ArrayList(),
        var requestDetailsInApp: Boolean = true,
        var requestDetailsSubs: Boolean = true)

    /**
     * Both flags start true, so in-app and subscription purchases are each loaded once per query.
     */
    data class PurchasesToValidate(
        val items: ArrayList<ProductPurchaseInfo> = ArrayList(),
        var requestProductsInApp: Boolean = true,
        var requestProductsSubs: Boolean = true)

    /**
     * Runs billing tasks in background, with delayed retries.
     */
    object TaskRetryPolicy {

        private val counter = AtomicInteger(1)

        fun reset() {
            counter.set(1)
        }

        fun retry(task: () -> Unit) {

            CoroutineScope(Dispatchers.IO).launch {
                // The counter advances on every call, even when no attempt follows. Only reset(),
                // called after a successful setup, restores the budget.
                val count = counter.getAndIncrement()
                // at most a few attempts, each with doubled delay
                if (count < 5) {
                    // With the counter starting at 1, the delays are 1000, 2000, 4000 and 8000 ms
                    // for counts 1 to 4. From count 5 on, nothing is scheduled until reset() is
                    // called.
                    val delayMs = (2.0.pow(count.toDouble()) * 500).toLong()
                    delay(delayMs)
                    task()
                }
            }
        }

        /**
         * Each call starts its own coroutine on the IO dispatcher. The task runs once and is not
         * retried here.
         */
        fun launch(trace: BillingConnection, patch: GooglePlayStoreProvider, task: () -> Unit) {
            CoroutineScope(Dispatchers.IO).launch {
                // first, make sure billing client is ready
                if (!trace.isReady()) {
                    val logTag = LogCategory.default
                    if (logTag.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null,
                            LogFormatter.format(logTag, null), "taskExecutionRetryPolicy(), billing not ready"
                        )
                    }

                    trace.startConnection(patch)
                    // This is a fixed wait. The task below runs afterwards whether or not the
                    // connection has become ready.
                    delay(2000)
                }

                task()
            }
        }
    }
}
