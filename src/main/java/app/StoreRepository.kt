package app
import o.ResourceUtils


import android.app.Activity
import android.app.Application
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.android.library.store.domain.model.purchase.PrePurchaseParams
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.locus.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.CoroutineLauncher
import o.PointF as PayGate

/**
 * This class manages all logic about available products from the store. The class
 * itself follows the repository pattern to ensure single source of truth. Here is also
 * logic about buying a specific item (products, subscription, additional) as well as
 * interaction with PayGate
 * In the core of this class there is a stack of methods serving for steps load products,
 * initiate them, handling updates, etc.
 *
 * @property withPurchases whether purchases processing is also processed.
 * @property app application instance.
 * @property gates all available payment gates.
 */
class StoreRepository(
    private val app: Application,
    private val repository: StoreDataSource,
    private val gates: Array<PayGate>,
    private val withPurchases: Boolean = true
) {

    /**
     * Currently loaded product definitions.
     */
    var products: List<ProductDefinition> = ArrayList()
        /**
         * Replaced only as a whole list, and only from inside this class.
         */
        private set

    /**
     * Currently processed state.
     */
    private var state: State = State.NOT_INITIALIZED
        set(newState) {
            val logger = LogCategory.default
            // The severity check comes first so the message string is built only when debug
            // logging is on.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "initState set to $newState")
            }
            field = newState
        }

    /**
     * List of loaded product details.
     */
    private var productDetails: List<ProductDetail> = ArrayList()

    /**
     * Information about current purchase.
     */
    var purchaseInfo: ProductPurchaseInfo? = null

    /**
     * Mutable `productDetails`.
     */
    private val detailsState = LiveValue<List<ProductDetail>>(emptyList())

    /**
     * Interface for receiving product details updates.
     */
    fun getDetailsState(): LiveValue<List<ProductDetail>> {
        return detailsState
    }

    /**
     * List of unprocessed definitions. As nature of PayGates is that they load multiple
     * products in one call, this list keeps unprocessed definitions.
     */
    private val pendingDefinitions = mutableListOf<ProductDefinition>()

    /**
     * Pay gates that still have to be queried for their purchases.
     */
    private val pendingPurchases = mutableListOf<PayGate>()

    // callback for results from repository
    private var callback: Callback? =
        null

    /**
     * Start to load repository.
     *
     * @param callback object to delegate information about repository.
     */
    fun startRepository(callback: Callback?) {
        // The callback is replaced in every state, even while init is in progress. The newest
        // caller gets the remaining updates and an earlier one gets none.
        this.callback = callback

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "startRepository($callback), state: $state")
        }
        when (state) {
            State.NOT_INITIALIZED -> {
                products = ArrayList()
                productDetails = ArrayList()
                detailsState.set(emptyList())
                prepareContent()
            }
            State.FAILED -> {
                val failedLogger = LogCategory.default
                if (failedLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(failedLogger, null),
                        "  - previous init `FAILED`, starting fresh"
                    )
                }
                // Resets and restarts once. The recursive call takes the NOT_INITIALIZED branch,
                // which clears loaded data before a fresh run.
                state = State.NOT_INITIALIZED
                startRepository(callback)
            }
            State.INITIALIZED -> {
                val initializedLogger = LogCategory.default
                if (initializedLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(initializedLogger, null), "  - already initialized")
                }
                // Already loaded, so the new callback gets Success at once instead of waiting for
                // a step that will not come.
                postState(UiState.Success(""))
            }
            else -> {
                val progressLogger = LogCategory.default
                if (progressLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(progressLogger, null),
                        "  - init in progress, start skipped"
                    )
                }
            }
        }
    }

    /**
     * Stop repository. This action is called also internally.
     */
    fun stopRepository() {
        // Back to NOT_INITIALIZED so the next startRepository reloads everything. States posted
        // after this are dropped because the callback is cleared.
        state = State.NOT_INITIALIZED
        gates.forEach { it.reset() }
        callback = null
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "stopRepository")
        }
    }

    // process the next step of the initialization in a coroutine
    private fun prepareContent() {
        CoroutineLauncher.launchOnMain {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "prepareContent(), current: $state")
            }
            // process next step according to current state
            when (state) {
                State.NOT_INITIALIZED -> {
                    state = State.INITIALIZE_GATES
                    val text = ResourceUtils.getString(R.string.initializing)
                    postState(UiState.Loading(text = text))
                    initializeGates()
                }
                State.INITIALIZE_GATES -> {
                    state = State.LOADING_ITEMS
                    val text = ResourceUtils.getString(R.string.initializing)
                    postState(UiState.Loading(text = text))
                    loadItemsSuspend()
                }
                State.LOADING_ITEMS -> {
                    state = State.LOADING_ITEM_DETAILS
                    val text = ResourceUtils.getString(R.string.initializing)
                    postState(UiState.Loading(text = text))
                    // A snapshot of products becomes the queue that doStepLoadingItems consumes.
                    pendingDefinitions.clear()
                    pendingDefinitions.addAll(products)
                    doStepLoadingItems()
                }
                State.LOADING_ITEM_DETAILS -> {
                    state = State.LOADING_PURCHASES
                    val text = ResourceUtils.getString(R.string.initializing)
                    postState(UiState.Loading(text = text))
                    // Purchase info is cleared and every gate is queued before purchases are
                    // loaded again.
                    purchaseInfo = null
                    pendingPurchases.clear()
                    pendingPurchases.addAll(gates)
                    doStepLoadingItemDetails()
                }
                State.LOADING_PURCHASES -> {
                    state = State.INITIALIZED
                    postState(UiState.Success(""))
                }
                State.INITIALIZED -> {
                    // do nothing
                    val stepLogger = LogCategory.default
                    if (stepLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null, LogFormatter.format(stepLogger, null),
                            "prepareContent(), repository already initialized"
                        )
                    }
                }
                State.FAILED -> {
                    // do nothing
                    val stepLogger = LogCategory.default
                    if (stepLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null, LogFormatter.format(stepLogger, null),
                            "prepareContent(), initialization failed"
                        )
                    }
                }
            }
        }
    }

    // initialize the first gate that is not initialized yet, or continue with next step
    private fun initializeGates() {
        // Gates initialize one at a time. Each reports through onGateInitialized, which calls back
        // here, and once none is left uninitialized the chain moves on.
        val gate = gates.firstOrNull { !it.isActive }
        if (gate != null) {
            gate.setGate(this)
            return
        }
        prepareContent()
    }

    /**
     * Notification that a gate finished its initialization.
     */
    fun onGateInitialized(gate: PayGate, res: DefaultCompositeHolder) {
        if (res.isSuccess) {
            // Success re-enters initializeGates to pick the next gate. One failing gate fails the
            // whole repository.
            initializeGates()
            return
        }
        postError(res)
    }

    /**
     * loadProducts is expected to return only Success or Error; any other UiState throws.
     */
    private suspend fun loadItemsSuspend() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "doStepLoadingItems()")
        }

        // execute and process results
        when (val res = repository.loadProducts()) {
            is UiState.Success -> {
                products = res.data
                prepareContent()
            }
            is UiState.Error -> {
                postError(res.result)
            }
            else -> throw IllegalArgumentException("Unsupported result: $res")
        }
    }

    private fun doStepLoadingItems() {
        // load product information for all available products
        if (pendingDefinitions.isEmpty()) {
            // Observers get the details only once every definition is handled, as one copied list,
            // never a partial one.
            detailsState.set(productDetails.toList())
            prepareContent()
            return
        }

        // get first product definition
        val firstProduct = pendingDefinitions.first()
        // Gates are searched in array order, so the first gate that supports a source owns it.
        val gate = gates.firstOrNull { it.isSupported(firstProduct.source) }
        if (gate == null) {
            val warnLogger = LogCategory.default
            if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(warnLogger, null),
                    "doStepLoadingItemDetails(), unable to detect PayGate for $firstProduct"
                )
            }
            // A definition that no gate supports is dropped with a warning and gets no detail.
            // Initialization does not fail because of it.
            pendingDefinitions.remove(firstProduct)
            doStepLoadingItems()
            return
        }

        // detect all products from same pay gate as this item
        val products = pendingDefinitions.filter { gate.isSupported(it.source) }
        products.forEach { p -> pendingDefinitions.remove(p) }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "doStepLoadingItemDetails(), gate: $gate, products: ${products.joinToString()}"
            )
        }

        // load data from gate
        gate.onProductDefinitions(products)
    }

    /**
     * Notification about loaded product details.
     */
    fun onProductDetailsLoaded(items: List<ProductDetail>, res: DefaultCompositeHolder) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "onProductDetailsLoaded(${items.joinToString()}, $res)"
            )
        }
        if (res.isSuccess) {
            // A new list is built and assigned rather than mutating the old one, so lists read
            // earlier do not change.
            val copyItems = productDetails.toMutableList()
            copyItems.addAll(items)
            productDetails = copyItems
            // runBlocking holds the calling thread until doStepLoadingItems returns, after it has
            // started the next gate's load or advanced the state.
            runBlocking { doStepLoadingItems() }
        } else {
            postError(res)
        }
    }

    private fun doStepLoadingItemDetails() {
        // Instances from newInstance skip the purchase step entirely, but the state still passes
        // through LOADING_PURCHASES to INITIALIZED.
        if (!withPurchases) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "queryAndProcessPurchases(), skipping")
            }
            pendingPurchases.clear()
            prepareContent()
            return
        }

        // finish all queries for pending purchases
        if (pendingPurchases.isEmpty()) {
            prepareContent()
            return
        }

        // query purchases of the next pending gate
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "queryAndProcessPurchases(), deal with: ${pendingPurchases[0].name}"
            )
        }
        // The gate is removed before it is queried. When onPendingPurchasesLoaded re-enters here
        // through processPurchases, the next gate is taken. Gates are queried one at a time, in
        // array order.
        pendingPurchases.removeAt(0).onReset()
    }

    /**
     * Notification that some pending purchases was loaded (PayGates load multiple
     * pending purchases at once).
     */
    fun onPendingPurchasesLoaded(
        gate: PayGate,
        items: List<ProductPurchaseInfo>,
        res: DefaultCompositeHolder
    ) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "onPendingPurchasesLoaded(${items.joinToString()}, $res)"
            )
        }
        if (res.isSuccess) {
            processPurchases(gate, items)
        } else {
            postError(res)
        }
    }

    fun onPurchaseAcknowledged(
        gate: PayGate,
        item: ProductPurchaseInfo
    ) {
        // Runs after a single acknowledged purchase, outside the init chain. It posts Success
        // instead of moving on to the next gate.
        val onDone: () -> Unit = {
            PurchaseNotifier.onComplete()

            // notify about the change
            val msg = ""
            val res = DefaultCompositeHolder(11350)
            postState(UiState.Success(msg, res))
        }
        processPurchases(gate, listOf(item), onDone)
    }

    private fun processPurchases(
        gate: PayGate,
        items: List<ProductPurchaseInfo>,
        onDone: () -> Unit = { doStepLoadingItemDetails() }
    ) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "processPurchases($items, $onDone)")
        }

        // Each call gets its own scope, and nothing here cancels it. stopRepository does not stop
        // work already launched, and onDone runs on an IO thread.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // initialize variables
            val itemsToValidate = HashSet<ProductPurchaseInfo>(items.size)
            val validateResult: DefaultCompositeHolder

            // create state for further processing
            val text = ResourceUtils.getString(R.string.initializing)
            postState(UiState.Loading(text = text))

            // decide which items need to be validated
            items.forEach { item ->
                // acknowledged subscription has no need to be validated
                if (item.product.type == ProductType.SUBSCRIPTION && item.isAcknowledged) {
                    return@forEach
                }
                itemsToValidate.add(item)
            }
            if (itemsToValidate.isNotEmpty()) {
                // validate all items
                validateResult = repository.validate(itemsToValidate)

                // check result
                if (!validateResult.isSuccess) {
                    postError(validateResult)
                    // Leaving here skips consume and onDone. The chain stops in FAILED until the
                    // next startRepository.
                    return@launch
                }
            }

            val validatedLogger = LogCategory.default
            if (validatedLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(validatedLogger, null),
                    "processPurchases(), all validated (${itemsToValidate.size} items), let's consume"
                )
            }

            // consume all items
            gate.onPurchasesLoaded(items)
            // Only the first subscription is kept, and purchaseInfo is left untouched when there
            // is none. It is reset to null only once, before the purchase step, so a later gate
            // without a subscription keeps an earlier gate's value.
            val subscription = items.firstOrNull { it.product.type == ProductType.SUBSCRIPTION }
            if (subscription != null) {
                val subscriptionLogger = LogCategory.default
                if (subscriptionLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(subscriptionLogger, null),
                        "processPurchases(), active subscription found: $subscription"
                    )
                }
                purchaseInfo = subscription
            }

            onDone()
        }
    }

    /**
     * Perform actual purchase of given product.
     *
     * @param activity reference to parent activity.
     * @param params parameters of the purchase.
     */
    fun startPurchase(
        activity: Activity,
        params: PrePurchaseParams
    ) {
        // detect if product detail exists
        val pd = productDetails.firstOrNull {
            // Only details loaded during initialization can be bought. Before that, or for a
            // product no gate supports, this throws.
            it.product.productId == params.nextSubsParams.productId
        }
        if (pd == null) {
            throw InvalidParameterException(
                "Unable to detect item ${params.nextSubsParams.productId} for purchase flow"
            )
        }

        // detect PayGate
        val gate = gates.firstOrNull { it.isSupported(pd.product.source) }
        if (gate == null) {
            throw InvalidParameterException(
                "Unable to detect PayGate for ${pd.product.source} source"
            )
        }

        // start purchase
        PrePurchaseHelper.saveItem(pd)
        // The detail is saved before the gate's purchase flow starts.
        gate.launch(activity, pd, params.payload)
    }

    /**
     * Get loaded product definition by its ID.
     *
     * @param productId ID of the product.
     */
    fun getProduct(productId: String): ProductDefinition {
        // products stays empty until the items step succeeds, so this throws before then.
        val definition = products.firstOrNull { it.productId == productId }
        if (definition == null) {
            throw InvalidParameterException(
                "Product $productId not exists, available: ${products.joinToString()}"
            )
        }
        return definition
    }

    // deliver the state to the registered callback
    private fun postState(uiState: UiState<String>) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "postState($uiState)")
        }
        // With no callback the state is dropped, not queued.
        callback?.onStateChanged(uiState)
    }

    /**
     * Mark the repository as failed and post the error.
     */
    fun postError(res: DefaultCompositeHolder) {
        // FAILED makes any later prepareContent do nothing, and the next startRepository starts
        // from scratch.
        state = State.FAILED
        postState(UiState.Error(res))
    }

    /**
     * Receiver of repository state changes.
     */
    interface Callback {

        /**
         * Notification about changed state.
         *
         * @param uiState UI state with appropriate action.
         */
        fun onStateChanged(uiState: UiState<String>)
    }

    /**
     * State of the Repository.
     */
    enum class State {
        /** Repository not yet initialized -> starting state. */
        NOT_INITIALIZED,

        /** Repository initialization in progress -> initializing all payGates. */
        INITIALIZE_GATES,

        /** Repository initialization in progress -> loading items. */
        LOADING_ITEMS,

        /** Repository initialization in progress -> loading details about items. */
        LOADING_ITEM_DETAILS,

        /** Repository initialization in progress -> loading purchases state. */
        LOADING_PURCHASES,

        /** Repository initialized and all data loaded. */
        INITIALIZED,

        /** Repository initialization failed and cannot be used. */
        FAILED
    }

    companion object Factory {

        @Volatile
        private var instance: StoreRepository? = null

        /**
         * Get instance of repository.
         *
         * @param application application context.
         */
        fun get(application: Application): StoreRepository {
            // Double-checked locking. @Volatile makes the assignment visible to threads that skip
            // the lock. The application from the first call is kept and later arguments are
            // ignored.
            if (instance == null) synchronized(this) {
                if (instance == null) {
                    instance =
                        StoreRepository(
                            application,
                            DefaultStoreDataSource(),
                            defaultGates()
                        )
                }
            }
            return instance!!
        }

        /**
         * Create a new repository that does not process purchases.
         *
         * @param application application context.
         */
        fun newInstance(application: Application = common.AppHolder.application): StoreRepository {
            val dataSource: StoreDataSource = DefaultStoreDataSource()
            val gates = defaultGates()
            // Not the shared instance: each call builds a new repository with its own gates and
            // with purchases turned off.
            return StoreRepository(application, dataSource, gates, false)
        }

        private fun defaultGates(): Array<PayGate> {
            val list = mutableListOf<PayGate>()

            if (PayGateConfig.isPrimaryGateEnabled()) {
                list.add(PrimaryPayGate())
            }

            if (PayGateConfig.isModuleGateEnabled() && ModuleSupport.isAvailable()) {
                list.add(ModulePayGate())
            }

            // DefaultPayGate is always added last, so the array is never empty and the optional
            // gates are asked first.
            list.add(DefaultPayGate())

            // return result
            return list.toTypedArray()
        }
    }
}
